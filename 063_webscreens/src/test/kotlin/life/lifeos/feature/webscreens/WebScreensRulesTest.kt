/*
 * Checks the coming-soon menu entries of the web screens module. All six are marked soon, have no
 * route, keep a fixed id order, and carry fixed orders within the Tools and Settings groups.
 */
package life.lifeos.feature.webscreens

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import life.lifeos.core.featurekit.MenuGroup

class WebScreensRulesTest {
    @Test
    fun theSixComingSoonEntriesOpenNothingAndKeepTheirPlaces() {
        val entries = WebScreensFeatureModule.soonEntries
        assertTrue(entries.all { it.soon && it.route == null })
        assertEquals(
            listOf("wiki", "memory", "voice", "ai-key", "devices", "revival"),
            entries.map { it.id },
        )
        // filter keeps list order, so each group's orders must appear ascending in entry order.
        assertEquals(listOf(40, 50, 60), entries.filter { it.group == MenuGroup.Tools }.map { it.order })
        assertEquals(listOf(10, 20, 30), entries.filter { it.group == MenuGroup.Settings }.map { it.order })
    }
}
