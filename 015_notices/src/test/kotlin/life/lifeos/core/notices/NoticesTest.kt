/*
 * Checks how notice text is split into titled sections, and that the bundled notices load and
 * include the calls library.
 */
package life.lifeos.core.notices

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class NoticesTest {
    @Test
    fun layoutSplitsFramedTitlesAndJoinsWrappedLines() {
        val rule = "=".repeat(20)
        val text = listOf(
            "", rule, "libA", rule, "First line", "wrapped here.", "", "- a bullet", "continued",
            "        Indented heading", "tail", rule, "empty", rule, "", rule, "libB", rule, "Body",
        ).joinToString("\n")
        // Lines framed by rules become titles and wrapped lines join with a space. An indented
        // line is trimmed and kept apart from its neighbours, and the framed "empty" title with no
        // body yields no section.
        assertEquals(
            listOf(
                NoticeSection("libA", listOf("First line wrapped here.", "- a bullet continued", "Indented heading", "tail")),
                NoticeSection("libB", listOf("Body")),
            ),
            NoticeLayout.sections(text),
        )
    }

    @Test
    fun shippedNoticesReadAndNameTheCallsLibrary() {
        val sections = OpenSourceNotices.sections()
        assertTrue(sections.isNotEmpty())
        assertTrue(sections.any { it.title.orEmpty().contains(TelegramCallsLibrary.NAME) })
    }
}
