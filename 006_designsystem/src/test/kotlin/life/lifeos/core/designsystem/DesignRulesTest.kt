/*
 * Checks the design system's pure rules and two behaviours that need a live Compose scene. The
 * pure tests cover theme colours and accents, width breakpoints, swipe-zone geometry, header edge
 * chaining, inline link parsing, badge placement and code line splitting. The scene tests render
 * an ImageComposeScene for a few frames so that effects and layout settle. They then assert on
 * lists or maps that callbacks filled in, and always close the scene in finally.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import androidx.navigationevent.DirectNavigationEventInput
import androidx.navigationevent.NavigationEventDispatcher
import androidx.navigationevent.NavigationEventDispatcherOwner
import androidx.navigationevent.compose.LocalNavigationEventDispatcherOwner
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class DesignRulesTest {
    @Test
    fun themesResolveTokensAndAccentsOverrideOnlyTheirSlots() {
        val light = LifeOSColors.of(false)
        val dark = LifeOSColors.of(true)
        // Dark mode off returns the shared light instance itself, not an equal copy.
        assertSame(LifeOSColors.light, light)
        assertNotEquals(light.canvas, dark.canvas)
        assertEquals(DesignTokens.Color.ink.toColor(true), dark.ink)
        val blue = light.accented(AccentTheme.Blue)
        assertEquals(light.accentBlue, blue.accent)
        // accentPrimary and the agent colour follow the accent; neutral tokens stay.
        assertEquals(light.accentBlue, blue.accentPrimary)
        assertEquals(light.accentBlue, blue.agent)
        assertEquals(light.canvas, blue.canvas)
        // Neutral hands back the same object, while Blue yields colours that compare equal by
        // value each time.
        assertSame(light, light.accented(AccentTheme.Neutral))
        assertNotEquals(light, blue)
        assertEquals(blue, light.accented(AccentTheme.Blue))
    }

    @Test
    fun widthBandsPickLayoutAndTypeScale() {
        // Each band includes its lower bound: 599 is Compact, 600 starts Medium and 840 starts
        // Expanded.
        assertEquals(WindowWidthClass.Compact, WindowWidthClass.fromWidth(599f))
        assertEquals(WindowWidthClass.Medium, WindowWidthClass.fromWidth(600f))
        assertEquals(WindowWidthClass.Expanded, WindowWidthClass.fromWidth(840f))
        assertTrue(WindowWidthClass.Medium.isRegular && !WindowWidthClass.Compact.isRegular)
        // Type scale uses its own breakpoints: 959 stays Base, 960 becomes Wide and 1440 reaches
        // ExtraWide.
        assertEquals(TypeScale.Base, TypeScale.fromWidth(959f))
        assertEquals(TypeScale.Wide, TypeScale.fromWidth(960f))
        assertEquals(TypeScale.ExtraWide, TypeScale.fromWidth(1440f))
    }

    @Test
    fun swipeZonesAndHeaderEdgesFollowTheGeometry() {
        val zones = EdgeZones(width = 40f, leftInset = 80f, rightInset = 0f)
        // The left zone would be 120 wide but is capped at a third of a 300 row.
        assertEquals(SwipeZone.Left, zones.classify(99f, 300f))
        // At exactly 100, the third of 300, the point already falls in Middle, so the capped left
        // zone excludes its limit.
        assertEquals(SwipeZone.Middle, zones.classify(100f, 300f))
        // With no right inset the right zone is just 40 wide, starting at 300 - 40 = 260.
        assertEquals(SwipeZone.Right, zones.classify(260f, 300f))
        val parts = listOf(Rect(0f, 0f, 10f, 10f), Rect(0f, 12f, 10f, 20f), Rect(0f, 30f, 10f, 40f))
        // The first two rects are 2 apart, within slack 4, so the chain reaches bottom 20. The
        // third starts 10 below that and is left out.
        assertEquals(20f, HeaderEdge.chain(parts, slack = 4f))
        // With no parts there is no edge, giving null.
        assertNull(HeaderEdge.chain(emptyList(), slack = 4f))
    }

    @Test
    fun inlineLinksKeepOnlyHttpsTargets() {
        // The javascript target is dropped and its label kept as text. The bare [x] has no target
        // and stays literal, and the neighbouring text merges into one part.
        val parts = parseInlineLinks("See [docs](https://x.org) or [bad](javascript:alert) [x]")
        assertEquals(
            listOf(InlinePart.Text("See "), InlinePart.Link("docs", "https://x.org"), InlinePart.Text(" or bad [x]")),
            parts,
        )
        assertEquals("See docs or bad [x]", parts.plainText())
    }

    @Test
    fun badgesAndPickerDataCoverEverySize() {
        // Small avatars get no badge placement at all.
        assertNull(BadgePlacement.avatar(AvatarSize.Sm))
        val hero = BadgePlacement.avatar(AvatarSize.Hero)!!
        assertEquals(AgentBadgeSize.Lg, hero.size)
        // The badge overhangs the avatar edge by its placement's overhang.
        assertEquals(AvatarSize.Hero.dp + hero.overhang - AgentBadgeSize.Lg.side, hero.offset(AvatarSize.Hero.dp))
        assertTrue(EmojiGroup.entries.all { it.emoji.isNotEmpty() })
        // Both CRLF and LF split lines, and the trailing newline adds no empty line.
        assertEquals(listOf("a", "b"), CodeLines.of("a\r\nb\n"))
        // Only the first maxLines lines are kept.
        assertEquals(listOf("a"), CodeLines.of("a\nb", maxLines = 1))
    }

    @Test
    fun backGoesToTheSheetAboveAnOverlayHandlerThenToTheHandler() {
        val owner = object : NavigationEventDispatcherOwner {
            override val navigationEventDispatcher = NavigationEventDispatcher()
        }
        // The test fires back events straight into the dispatcher that the composables read
        // through the local owner.
        val back = DirectNavigationEventInput().also { owner.navigationEventDispatcher.addInput(it) }
        val closed = mutableListOf<String>()
        // Held in Compose state so the dismiss callback removes the sheet on the next render.
        var sheet by mutableStateOf(true)
        val scene = ImageComposeScene(1000, 700) {
            CompositionLocalProvider(LocalNavigationEventDispatcherOwner provides owner) {
                LifeOSTheme(Localizer(CatalogLocale.En), darkTheme = false) {
                    OverlayBackHandler { closed += "pane" }
                    if (sheet) LifeOSSheet(onDismiss = { closed += "sheet"; sheet = false }) { Text("Room") }
                }
            }
        }
        try {
            // Rendering several frames lets both back handlers register before the first back
            // event.
            repeat(3) { scene.render() }
            // The sheet, composed after the overlay handler, takes this first back.
            back.backCompleted()
            // Re-rendering drops the sheet from composition, so the next back reaches the overlay
            // handler.
            repeat(3) { scene.render() }
            assertEquals(listOf("sheet"), closed)
            back.backCompleted()
            assertEquals(listOf("sheet", "pane"), closed)
        } finally {
            scene.close()
        }
    }

    @Test
    fun aSingleLineCaptionStaysOnOneLineWhateverItsLength() {
        val heights = mutableMapOf<String, Int>()
        val scene = ImageComposeScene(1000, 700) {
            LifeOSTheme(Localizer(CatalogLocale.En), darkTheme = false) {
                Column(Modifier.width(200.dp)) {
                    // The long caption is many times wider than 200dp and would wrap onto extra
                    // lines if it were not single-line.
                    for ((id, text) in listOf("short" to "Done", "long" to "Read the whole thread again ".repeat(8))) {
                        StepRow(StepItem(id, "Model", StepState.Done), Modifier.onSizeChanged { heights[id] = it.height }, StepCaption(text, singleLine = true))
                    }
                }
            }
        }
        try {
            repeat(2) { scene.render() }
            // Equal row heights show the long caption did not wrap.
            assertEquals(heights.getValue("short"), heights.getValue("long"))
        } finally {
            scene.close()
        }
    }
}
