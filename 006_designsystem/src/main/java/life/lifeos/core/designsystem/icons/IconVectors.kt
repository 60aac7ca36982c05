/*
 * Turns each IconName into a Compose ImageVector drawn from SVG path strings on a 24-by-24
 * viewport, and keeps the result for reuse. A caller asks for IconName.vector(size), which looks
 * in a private HashMap keyed by the icon's ordinal and the requested size. On a miss it calls
 * glyph() to get the icon's vector name, one of two shared styles and its path strings, then
 * build() to parse each string and add it as a path. The style decides whether paths are stroked
 * or filled, and build() scales the stroke width so outlined icons keep an iconStroke-wide line at
 * the requested size. Nothing in this file removes cache entries, so each distinct icon and size
 * is built once.
 */
package life.lifeos.core.designsystem.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Target on-screen stroke thickness. build() turns it into viewport units as iconStroke × 24 /
 * size, so changing it affects vectors built on later cache misses; vectors already in the cache
 * keep the width they were built with.
 */
val iconStroke = 1.4f.dp

/**
 * Holds built vectors under the Long key packed in vector(): the ordinal in the high 32 bits and
 * the size's float bits in the low 32. It is private to this file and nothing here evicts, so it
 * grows by one entry for each new icon and size pair.
 */
private val vectors: HashMap<Long, ImageVector> = HashMap()

/**
 * Shared by nearly all glyphs, including ones made only of open segments such as "M5 12l14 0" that
 * enclose no area and can show up only when stroked. It sets a 24 by 24 viewport with round caps
 * and joins, and those also make zero-length segments like "v.01" show as dots.
 */
private val STYLE_0 = GlyphStyle(
    24f,
    24f,
    null,
    SolidColor(Color.Black),
    StrokeCap.Round,
    StrokeJoin.Round,
)

/**
 * Same viewport, caps and joins as STYLE_0, with the two paint arguments swapped: the black
 * SolidColor and the null trade places. build() sets the line width to 0 whenever the style's
 * stroke is null, so for such a style the cap and join settings have no visible effect. The closed
 * outlines of BOLT and PLANE use this style.
 */
private val STYLE_1 = GlyphStyle(
    24f,
    24f,
    SolidColor(Color.Black),
    null,
    StrokeCap.Round,
    StrokeJoin.Round,
)

/**
 * The vector for this icon when drawn at [size], cached per icon and size. The stroke width is
 * scaled so that strokes stay [iconStroke] wide at that size.
 */
fun IconName.vector(size: Dp): ImageVector =
    vectors.getOrPut((ordinal.toLong() shl 32) or (size.value.toRawBits().toLong() and 0xffffffffL)) {
        // Runs only when the packed key is missing. Example: ordinal 3 at 24.dp gives (3 shl 32)
        // or 0x41C00000, which is 0x0000000341C00000. The mask matters because toLong()
        // sign-extends the Int from toRawBits, so a float with its sign bit set, such as -0f (raw
        // 0x80000000), would otherwise fill the high 32 bits and wipe out the ordinal. Because the
        // key uses raw bits, 0f and -0f are cached as separate entries.
        build(glyph(this), size)
    }

/**
 * Maps each enum constant to a newly allocated Glyph: the name handed to ImageVector.Builder, a
 * style, and SVG path strings in 24-unit viewport coordinates. A when used as an expression over
 * an enum must cover every constant, so adding an IconName breaks compilation until a branch is
 * added here. Several constants carry identical path data, and each still gets its own cache entry
 * because the key uses the ordinal. It is called only from the cache-miss lambda.
 */
private fun glyph(name: IconName): Glyph = when (name) {
    // The first string is the full-circle idiom used throughout: move to (3,12), take a relative
    // arc of radius 9 to (21,12), then arc back by -18. Two half arcs are needed because a single
    // SVG arc cannot end at its own start point. The third string is a radius 0.5 circle centred
    // on (12,7.5).
    IconName.ACCESSIBILITY -> Glyph("accessibility", STYLE_0, listOf(
        "M3 12a9 9 0 1 0 18 0a9 9 0 1 0 -18 0",
        "M10 16.5l2 -3l2 3m-2 -3v-2l3 -1m-6 0l3 1",
        "M11.5 7.5a.5 .5 0 1 0 1 0a.5 .5 0 1 0 -1 0",
    ))
    // This absolute-command plus runs from 4.995 to 19.005 on both axes. ATTACHMENTS and PLUS
    // repeat the same two strings, and each of those constants is built and cached on its own.
    IconName.ADD_ATTACHMENT -> Glyph("addAttachment", STYLE_0, listOf(
        "M 12 4.995 V 19.005",
        "M 4.995 12 H 19.005",
    ))
    // The outer path is a rectangle spanning x 6 to 20 and y 4 to 20, with corners of radius 2,
    // traced clockwise from the right edge. The three "h3" ticks sit left of it, from x 4 to 7.
    IconName.ADDRESS_BOOK -> Glyph("addressBook", STYLE_0, listOf(
        "M20 6v12a2 2 0 0 1 -2 2h-10a2 2 0 0 1 -2 -2v-12a2 2 0 0 1 2 -2h10a2 2 0 0 1 2 2",
        "M10 16h6",
        "M11 11a2 2 0 1 0 4 0a2 2 0 1 0 -4 0",
        "M4 8h3",
        "M4 12h3",
        "M4 16h3",
    ))
    // The rounded rectangle traces (6,5.5) to (9,2.5), (15,2.5), (18,5.5), (18,9.5), (15,12.5),
    // (9,12.5), (6,9.5), so it spans 6 to 18 by 2.5 to 12.5 with radius 3. This six-string set
    // appears unchanged under AGENTS, ASSISTANT, BOT and USER_BOT, so editing it here leaves the
    // others as they are.
    IconName.AGENT -> Glyph("agent", STYLE_0, listOf(
        "M6 5.5a3 3 0 0 1 3 -3h6a3 3 0 0 1 3 3v4a3 3 0 0 1 -3 3h-6a3 3 0 0 1 -3 -3z",
        "M5 21v-2a4 4 0 0 1 4 -4h6a4 4 0 0 1 4 4v2",
        "M4.5 7.5h1.5",
        "M18 7.5h1.5",
        "M10 5.75v3.5",
        "M14 5.75v3.5",
    ))
    // The rounded rectangle spans x 4 to 20 and y 4.5 to 19.5 with radius 4, and it is closed with
    // z. The two "h2" strokes stick out beyond it on each side at y 12.
    IconName.AGENT_FACE -> Glyph("agentFace", STYLE_0, listOf(
        "M4 8.5a4 4 0 0 1 4 -4h8a4 4 0 0 1 4 4v7a4 4 0 0 1 -4 4h-8a4 4 0 0 1 -4 -4z",
        "M2 12h2",
        "M20 12h2",
        "M9 9.5v5",
        "M15 9.5v5",
    ))
    // "M16 19h6" and "M19 16v6" make a plus centred on (19,19) that spans 16 to 22 each way. The
    // same pair ends FOLDER_PLUS, IMAGE_PLUS, MESSAGE_PLUS and USER_PLUS. The two "v.01" strings
    // are near-zero segments that show as dots because of the round caps.
    IconName.AGENT_PLUS -> Glyph("agentPlus", STYLE_0, listOf(
        "M2.85 6.4a1.7 1.7 0 0 1 1.7 -1.7h6.8a1.7 1.7 0 0 1 1.7 1.7v3.4a1.7 1.7 0 0 1 -1.7 1.7h-6.8a1.7 1.7 0 0 1 -1.7 -1.7l0 -3.4",
        "M7.95 3v1.7",
        "M5.4 11.5v7.65",
        "M10.5 11.5v7.65",
        "M2 14.9l3.4 -1.7",
        "M10.5 13.2l3.4 1.7",
        "M5.4 16.6h5.1",
        "M6.25 8.1v.01",
        "M9.65 8.1v.01",
        "M16 19h6",
        "M19 16v6",
    ))
    // This is an exact copy of AGENT's path list.
    IconName.AGENTS -> Glyph("agents", STYLE_0, listOf(
        "M6 5.5a3 3 0 0 1 3 -3h6a3 3 0 0 1 3 3v4a3 3 0 0 1 -3 3h-6a3 3 0 0 1 -3 -3z",
        "M5 21v-2a4 4 0 0 1 4 -4h6a4 4 0 0 1 4 4v2",
        "M4.5 7.5h1.5",
        "M18 7.5h1.5",
        "M10 5.75v3.5",
        "M14 5.75v3.5",
    ))
    // This circle is written out with absolute cubic Béziers and closed with Z, rather than with
    // arcs. The last string is a horizontal segment only 0.00996 units long, which the round caps
    // turn into a dot.
    IconName.ALERT -> Glyph("alert", STYLE_0, listOf(
        "M 3.68508 15.44412 C 3.232788 14.35224 3 13.18188 3 12 C 3 9.613056 3.948216 7.323864 5.63604 5.63604 C 7.323864 3.948216 9.613056 3 12 3 C 14.38692 3 16.67616 3.948216 18.36396 5.63604 C 20.05176 7.323864 21 9.613056 21 12 C 21 13.18188 20.7672 14.35224 20.31492 15.44412 C 19.86264 16.53612 19.19964 17.52828 18.36396 18.36396 C 17.52828 19.19964 16.53612 19.86264 15.44412 20.31492 C 14.35224 20.7672 13.18188 21 12 21 C 10.818108 21 9.647784 20.7672 8.555844 20.31492 C 7.463916 19.86264 6.471768 19.19964 5.63604 18.36396 C 4.800312 17.52828 4.137372 16.53612 3.68508 15.44412 Z",
        "M 12 8.001564 V 12.00156",
        "M 12 15.9984 H 12.00996",
    ))
    // The triangle's three corners are rounded with relative arcs of radius 1.914. "M12 16h.01" is
    // the dot, and "M12 9v4" is the bar above it.
    IconName.ALERT_TRIANGLE -> Glyph("alertTriangle", STYLE_0, listOf(
        "M12 9v4",
        "M10.363 3.591l-8.106 13.534a1.914 1.914 0 0 0 1.636 2.871h16.214a1.914 1.914 0 0 0 1.636 -2.87l-8.106 -13.536a1.914 1.914 0 0 0 -3.274 0z",
        "M12 16h.01",
    ))
    // Uses the filled style. This is a single string with two subpaths, split by the z and the new
    // M. After the first "c" command, each later group of six numbers is an implicit further
    // relative cubic, so the letter is not repeated.
    IconName.APPLE -> Glyph("apple", STYLE_1, listOf(
        "M 12.126667 7.746667 c -0.79 0 -2.0125 -0.898333 -3.3 -0.866667 -1.7 0.0225 -3.258333 0.985833 -4.134167 2.511667 -1.764167 3.0625 -0.455 7.585833 1.265833 10.075 0.844167 1.211667 1.84 2.575 3.16 2.5325 1.266667 -0.054167 1.741667 -0.8225 3.279167 -0.8225 1.525833 0 1.958333 0.8225 3.3 0.79 1.364167 -0.021667 2.23 -1.233333 3.063333 -2.456667 0.963333 -1.406667 1.363333 -2.770833 1.385 -2.845833 -0.0325 -0.010833 -2.651667 -1.0175 -2.683333 -4.0475 -0.021667 -2.533333 2.066667 -3.745 2.164167 -3.799167 -1.190833 -1.741667 -3.019167 -1.936667 -3.658333 -1.98 -1.666667 -0.13 -3.0625 0.908333 -3.841667 0.908333 z M 14.941667 5.191667 c 0.7025 -0.843333 1.166667 -2.0225 1.0375 -3.191667 -1.005833 0.043333 -2.218333 0.670833 -2.943333 1.515 -0.65 0.746667 -1.211667 1.948333 -1.060833 3.095 1.115 0.086667 2.2625 -0.573333 2.965833 -1.4175",
    ))
    // All three open paths meet at (12,19). The shaft runs from y 5 to 19, and "M18 13l-6 6" and
    // "M6 13l6 6" both end on that point.
    IconName.ARROW_DOWN -> Glyph("arrowDown", STYLE_0, listOf(
        "M12 5l0 14",
        "M18 13l-6 6",
        "M6 13l6 6",
    ))
    // Uses absolute H and L. All three strings start at (5,12), so the head sits at the left end
    // of the shaft.
    IconName.ARROW_LEFT -> Glyph("arrowLeft", STYLE_0, listOf(
        "M5 12H19",
        "M5 12L11 18",
        "M5 12L11 6",
    ))
    // This mirrors ARROW_LEFT with relative commands. Both diagonals end at (19,12), the right end
    // of the shaft.
    IconName.ARROW_RIGHT -> Glyph("arrowRight", STYLE_0, listOf(
        "M5 12l14 0",
        "M13 18l6 -6",
        "M13 6l6 6",
    ))
    // The shaft runs from (12,19) up to (12,5.5). The second M is followed by extra coordinate
    // pairs, which SVG treats as implicit line-tos, giving the polyline (5.5,12), (12,5.5),
    // (18.5,12). SEND and SEND_CODE use this same string.
    IconName.ARROW_UP -> Glyph("arrowUp", STYLE_0, listOf(
        "M12 19V5.5M5.5 12 12 5.5 18.5 12",
    ))
    // This single string is shared with FILE_TEXT and NOTE. It draws the folded corner, a page
    // from x 5 to 19 and y 3 to 21, and three text lines at y 9, 13 and 17, all in one path
    // separated by M commands.
    IconName.ARTIFACT_FILE_TEXT -> Glyph("artifactFileText", STYLE_0, listOf(
        "M14 3v4a1 1 0 0 0 1 1h4M17 21h-10a2 2 0 0 1 -2 -2v-14a2 2 0 0 1 2 -2h7l5 5v11a2 2 0 0 1 -2 2M9 9l1 0M9 13l6 0M9 17l6 0",
    ))
    // This is again AGENT's six strings.
    IconName.ASSISTANT -> Glyph("assistant", STYLE_0, listOf(
        "M6 5.5a3 3 0 0 1 3 -3h6a3 3 0 0 1 3 3v4a3 3 0 0 1 -3 3h-6a3 3 0 0 1 -3 -3z",
        "M5 21v-2a4 4 0 0 1 4 -4h6a4 4 0 0 1 4 4v2",
        "M4.5 7.5h1.5",
        "M18 7.5h1.5",
        "M10 5.75v3.5",
        "M14 5.75v3.5",
    ))
    // Same as MENTION. Before the final arc the pen is at (21,12). The arc ends 5.5 left and 8.28
    // below that, at (15.5,20.28), so the outer ring stays open.
    IconName.AT -> Glyph("at", STYLE_0, listOf(
        "M8 12a4 4 0 1 0 8 0a4 4 0 1 0 -8 0",
        "M16 12v1.5a2.5 2.5 0 0 0 5 0v-1.5a9 9 0 1 0 -5.5 8.28",
    ))
    // Written in compact syntax: a minus sign separates numbers, as in "0 1-3.5", and the
    // coordinates after "M16.5 8.5" form an implicit line to (10,15). Parsing depends on splitting
    // numbers at those signs.
    IconName.ATTACH -> Glyph("attach", STYLE_0, listOf(
        "M16.5 8.5 10 15a2.5 2.5 0 0 1-3.5-3.5l7-7a4 4 0 0 1 5.7 5.7l-7 7a5.5 5.5 0 0 1-7.8-7.8L11 3.9",
    ))
    // Same two strings as ADD_ATTACHMENT and PLUS.
    IconName.ATTACHMENTS -> Glyph("attachments", STYLE_0, listOf(
        "M 12 4.995 V 19.005",
        "M 4.995 12 H 19.005",
    ))
    // The lowercase m starts at (11,5), and the following pairs are relative lines to (4,12) and
    // then (11,19). The shaft then runs from (4,12) to (19,12). CHEVRON_LEFT uses this exact
    // string.
    IconName.BACK -> Glyph("back", STYLE_0, listOf(
        "m11 5-7 7 7 7M4 12h15",
    ))
    // The two rounded squares end with "l0 -4" instead of z. Each path returns to its start point
    // but stays open, so round caps rather than a join cover that seam.
    IconName.BACKLOG -> Glyph("backlog", STYLE_0, listOf(
        "M13 5h8",
        "M13 9h5",
        "M13 15h8",
        "M13 19h5",
        "M3 5a1 1 0 0 1 1 -1h4a1 1 0 0 1 1 1v4a1 1 0 0 1 -1 1h-4a1 1 0 0 1 -1 -1l0 -4",
        "M3 15a1 1 0 0 1 1 -1h4a1 1 0 0 1 1 1v4a1 1 0 0 1 -1 1h-4a1 1 0 0 1 -1 -1l0 -4",
    ))
    // The three rounded bars all end at y 20 and rise to y 12, 8 and 4, so they are 6, 10 and 14
    // tall. The baseline "M4 20h14" runs from x 4 to 18.
    IconName.BAR_CHART -> Glyph("barChart", STYLE_0, listOf(
        "M3 13a1 1 0 0 1 1 -1h4a1 1 0 0 1 1 1v6a1 1 0 0 1 -1 1h-4a1 1 0 0 1 -1 -1l0 -6",
        "M15 9a1 1 0 0 1 1 -1h4a1 1 0 0 1 1 1v10a1 1 0 0 1 -1 1h-4a1 1 0 0 1 -1 -1l0 -10",
        "M9 5a1 1 0 0 1 1 -1h4a1 1 0 0 1 1 1v14a1 1 0 0 1 -1 1h-4a1 1 0 0 1 -1 -1l0 -14",
        "M4 20h14",
    ))
    // The first string is the bell body and the second the clapper arc. BELL_OFF and MUTE repeat
    // both strings and add a diagonal.
    IconName.BELL -> Glyph("bell", STYLE_0, listOf(
        "M10 5a2 2 0 1 1 4 0a7 7 0 0 1 4 6v3a4 4 0 0 0 2 3h-16a4 4 0 0 0 2 -3v-3a7 7 0 0 1 4 -6",
        "M9 17v1a3 3 0 0 0 6 0v-1",
    ))
    // Identical to MUTE. "M3 3l18 18" crosses the whole 3 to 21 area.
    IconName.BELL_OFF -> Glyph("bellOff", STYLE_0, listOf(
        "M10 5a2 2 0 1 1 4 0a7 7 0 0 1 4 6v3a4 4 0 0 0 2 3h-16a4 4 0 0 0 2 -3v-3a7 7 0 0 1 4 -6",
        "M9 17v1a3 3 0 0 0 6 0v-1",
        "M3 3l18 18",
    ))
    // Two short top bars, a tall rounded column at x 4 to 10 and a short one at x 14 to 20, with
    // both columns' rounded outlines left open by "l0".
    IconName.BOARD -> Glyph("board", STYLE_0, listOf(
        "M4 4l6 0",
        "M14 4l6 0",
        "M4 10a2 2 0 0 1 2 -2h2a2 2 0 0 1 2 2v8a2 2 0 0 1 -2 2h-2a2 2 0 0 1 -2 -2l0 -8",
        "M14 10a2 2 0 0 1 2 -2h2a2 2 0 0 1 2 2v2a2 2 0 0 1 -2 2h-2a2 2 0 0 1 -2 -2l0 -2",
    ))
    // Traces the same outline as SKILLS: (13,3), (13,10), (19,10), (11,21), (11,14), (5,14), back
    // to (13,3). Here it uses v, h and an absolute H under the filled style, while SKILLS uses
    // plain relative l segments under STYLE_0.
    IconName.BOLT -> Glyph("bolt", STYLE_1, listOf(
        "M13 3v7h6l-8 11v-7H5l8-11",
    ))
    // REPOSITORY has this identical five-string list: two wavy arcs at y 6 and 19, and three
    // vertical lines joining them at x 3, 12 and 21.
    IconName.BOOK -> Glyph("book", STYLE_0, listOf(
        "M3 19a9 9 0 0 1 9 0a9 9 0 0 1 9 0",
        "M3 6a9 9 0 0 1 9 0a9 9 0 0 1 9 0",
        "M3 6l0 13",
        "M12 6l0 13",
        "M21 6l0 13",
    ))
    // The path goes down the right side to (18,21), to (12,17) and (6,21), then "V7" returns
    // absolutely to y 7. The top arcs bring the pen back to the start (18,7) without a z.
    IconName.BOOKMARK -> Glyph("bookmark", STYLE_0, listOf(
        "M18 7v14l-6-4-6 4V7a4 4 0 0 1 4-4h4a4 4 0 0 1 4 4",
    ))
    // This is AGENT's path list once more.
    IconName.BOT -> Glyph("bot", STYLE_0, listOf(
        "M6 5.5a3 3 0 0 1 3 -3h6a3 3 0 0 1 3 3v4a3 3 0 0 1 -3 3h-6a3 3 0 0 1 -3 -3z",
        "M5 21v-2a4 4 0 0 1 4 -4h6a4 4 0 0 1 4 4v2",
        "M4.5 7.5h1.5",
        "M18 7.5h1.5",
        "M10 5.75v3.5",
        "M14 5.75v3.5",
    ))
    // Each half ends with an open "v-1.8" or "v10" tail rather than closing. The two halves mirror
    // each other around x 12.
    IconName.BRAIN -> Glyph("brain", STYLE_0, listOf(
        "M15.5 13a3.5 3.5 0 0 0 -3.5 3.5v1a3.5 3.5 0 0 0 7 0v-1.8",
        "M8.5 13a3.5 3.5 0 0 1 3.5 3.5v1a3.5 3.5 0 0 1 -7 0v-1.8",
        "M17.5 16a3.5 3.5 0 0 0 0 -7h-.5",
        "M19 9.3v-2.8a3.5 3.5 0 0 0 -7 0",
        "M6.5 16a3.5 3.5 0 0 1 0 -7h.5",
        "M5 9.3v-2.8a3.5 3.5 0 0 1 7 0v10",
    ))
    // The three radius-2 circles are centred on (7,18), (7,6) and (17,6). The connector runs from
    // (9,18) to (17,16) and then up to (17,11), and the last string is an arrowhead at that end.
    IconName.BRANCH -> Glyph("branch", STYLE_0, listOf(
        "M5 18a2 2 0 1 0 4 0a2 2 0 1 0 -4 0",
        "M5 6a2 2 0 1 0 4 0a2 2 0 1 0 -4 0",
        "M15 6a2 2 0 1 0 4 0a2 2 0 1 0 -4 0",
        "M7 8l0 8",
        "M9 18h6a2 2 0 0 0 2 -2v-5",
        "M14 14l3 -3l3 3",
    ))
    // "M12 12l0 .01" is a dot drawn by a 0.01-long segment. The last string is an arc of radius 20
    // that sags across from (3,13) to (21,13).
    IconName.BRIEFCASE -> Glyph("briefcase", STYLE_0, listOf(
        "M3 9a2 2 0 0 1 2 -2h14a2 2 0 0 1 2 2v9a2 2 0 0 1 -2 2h-14a2 2 0 0 1 -2 -2l0 -9",
        "M8 7v-2a2 2 0 0 1 2 -2h4a2 2 0 0 1 2 2v2",
        "M12 12l0 .01",
        "M3 13a20 20 0 0 0 18 0",
    ))
    // The rectangle spans 4 to 20 on both axes. "M4 8h16" divides off a top strip, and "M8 4v4"
    // splits that strip.
    IconName.BROWSER -> Glyph("browser", STYLE_0, listOf(
        "M4 8h16",
        "M4 6a2 2 0 0 1 2 -2h12a2 2 0 0 1 2 2v12a2 2 0 0 1 -2 2h-12a2 2 0 0 1 -2 -2l0 -12",
        "M8 4v4",
    ))
    // Same outline as MESSAGE_TEXT, except that this one ends with "h12" where MESSAGE_TEXT closes
    // with z. Both return to (18,4).
    IconName.BUBBLE -> Glyph("bubble", STYLE_0, listOf(
        "M8 9h8",
        "M8 13h6",
        "M18 4a3 3 0 0 1 3 3v8a3 3 0 0 1 -3 3h-5l-5 3v-3h-2a3 3 0 0 1 -3 -3v-8a3 3 0 0 1 3 -3h12",
    ))
    // A single open path. Its final "l-4.7 1" ends near, but not exactly at, the start point
    // (3,20).
    IconName.BUBBLE_ROUND -> Glyph("bubbleRound", STYLE_0, listOf(
        "M3 20l1.3 -3.9c-2.324 -3.437 -1.426 -7.872 2.1 -10.374c3.526 -2.501 8.59 -2.296 11.845 .48c3.255 2.777 3.695 7.266 1.029 10.501c-2.666 3.235 -7.615 4.215 -11.574 2.293l-4.7 1",
    ))
    // Nine strings: head arc, body, two side legs, a centre line and four diagonals placed
    // symmetrically about x 12.
    IconName.BUG -> Glyph("bug", STYLE_0, listOf(
        "M9 9v-1a3 3 0 0 1 6 0v1",
        "M8 9h8a6 6 0 0 1 1 3v3a5 5 0 0 1 -10 0v-3a6 6 0 0 1 1 -3",
        "M3 13l4 0",
        "M17 13l4 0",
        "M12 20l0 -6",
        "M4 19l3.35 -2",
        "M20 19l-3.35 -2",
        "M4 7l3.75 2.4",
        "M20 7l-3.75 2.4",
    ))
    // ORGANIZATION repeats these eight strings exactly.
    IconName.BUILDING -> Glyph("building", STYLE_0, listOf(
        "M3 21l18 0",
        "M9 8l1 0",
        "M9 12l1 0",
        "M9 16l1 0",
        "M14 8l1 0",
        "M14 12l1 0",
        "M14 16l1 0",
        "M5 21v-16a2 2 0 0 1 2 -2h10a2 2 0 0 1 2 2v16",
    ))
    // Rectangle from 4 to 20 by 5 to 21 with radius-2 corners. "M11 15h1" and "M12 15v3" form a
    // short bend inside it.
    IconName.CALENDAR -> Glyph("calendar", STYLE_0, listOf(
        "M4 7a2 2 0 0 1 2 -2h12a2 2 0 0 1 2 2v12a2 2 0 0 1 -2 2h-12a2 2 0 0 1 -2 -2v-12",
        "M16 3v4",
        "M8 3v4",
        "M4 11h16",
        "M11 15h1",
        "M12 15v3",
    ))
    // One string with two subpaths. The Z returns the pen to (4,7.5), so the relative "m8 2.5"
    // lands at (12,10). From there two arcs, the second written as an implicit repeat of a, draw a
    // radius-3 circle centred on (12,13).
    IconName.CAMERA -> Glyph("camera", STYLE_0, listOf(
        "M4 7.5h3l1.5-2h7l1.5 2h3v11H4v-11Zm8 2.5a3 3 0 1 0 0 6 3 3 0 0 0 0-6Z",
    ))
    // The second string holds two separate arcs split by a relative m; the two short polylines
    // after it add arrowheads at (16,15) and (8,11).
    IconName.CAMERA_ROTATE -> Glyph("cameraRotate", STYLE_0, listOf(
        "M5 7h1a2 2 0 0 0 2 -2a1 1 0 0 1 1 -1h6a1 1 0 0 1 1 1a2 2 0 0 0 2 2h1a2 2 0 0 1 2 2v9a2 2 0 0 1 -2 2h-14a2 2 0 0 1 -2 -2v-9a2 2 0 0 1 2 -2",
        "M11.245 15.904a3 3 0 0 0 3.755 -2.904m-2.25 -2.905a3 3 0 0 0 -3.75 2.905",
        "M14 13h2v2",
        "M10 13h-2v-2",
    ))
    // Same as MEGAPHONE. "A.9.9 0 0 1 18 4.922" is an absolute arc with both radii 0.9, written
    // without separators.
    IconName.CHANNEL -> Glyph("channel", STYLE_0, listOf(
        "M18 8a3 3 0 0 1 0 6M10 8v11a1 1 0 0 1-1 1H8a1 1 0 0 1-1-1v-5M12 8l4.524-3.77A.9.9 0 0 1 18 4.922v12.156a.9.9 0 0 1-1.476.692L12 14H4a1 1 0 0 1-1-1V9a1 1 0 0 1 1-1h8",
    ))
    // Same as MESSAGES. After Z the pen is back at (4,4.5), so "m3.5 4" moves to (7.5,8.5) and
    // draws a line to x 16.5; the next "m-9 3.5" moves to (7.5,12) and draws a line to x 13.5.
    IconName.CHATS -> Glyph("chats", STYLE_0, listOf(
        "M4 4.5h16v11H9.5L4 19.5V4.5Zm3.5 4h9m-9 3.5h6",
    ))
    // Absolute polyline (5.004,12), (9.996,17.004), (20.004,6.996).
    IconName.CHECK -> Glyph("check", STYLE_0, listOf(
        "M 5.004 12 L 9.996 17.004 L 20.004 6.996",
    ))
    // The circle idiom plus a relative check mark from (9,12) to (11,14) to (15,10). TASK_DONE and
    // ISSUE_CLOSED repeat it.
    IconName.CHECK_CIRCLE -> Glyph("checkCircle", STYLE_0, listOf(
        "M3 12a9 9 0 1 0 18 0a9 9 0 1 0 -18 0",
        "M9 12l2 2l4 -4",
    ))
    // READ is identical. The second polyline is the first check mark moved 4.992 units right and
    // made longer.
    IconName.CHECKS -> Glyph("checks", STYLE_0, listOf(
        "M 2.004 12 L 6.996 17.004",
        "M 6.996 12 L 12 17.004 L 21.996 6.996",
    ))
    // Shared with CHEVRON_FORWARD and CHEVRON_RIGHT: starts at (9,6), then relative lines to
    // (15,12) and (9,18).
    IconName.CHEVRON -> Glyph("chevron", STYLE_0, listOf(
        "m9 6 6 6-6 6",
    ))
    // The left-pointing mirror, (15,6) to (9,12) to (15,18). CHEVRON_LEFT is not this shape; it
    // reuses BACK's arrow with a shaft.
    IconName.CHEVRON_BACKWARD -> Glyph("chevronBackward", STYLE_0, listOf(
        "M15 6l-6 6l6 6",
    ))
    // Absolute polyline from (6,9) down to (12,15) and up to (18,9).
    IconName.CHEVRON_DOWN -> Glyph("chevronDown", STYLE_0, listOf(
        "M 6 9 L 12 15 L 18 9",
    ))
    IconName.CHEVRON_FORWARD -> Glyph("chevronForward", STYLE_0, listOf(
        "m9 6 6 6-6 6",
    ))
    IconName.CHEVRON_LEFT -> Glyph("chevronLeft", STYLE_0, listOf(
        "m11 5-7 7 7 7M4 12h15",
    ))
    IconName.CHEVRON_RIGHT -> Glyph("chevronRight", STYLE_0, listOf(
        "m9 6 6 6-6 6",
    ))
    // Relative polyline from (6,15) up to (12,9) and down to (18,15).
    IconName.CHEVRON_UP -> Glyph("chevronUp", STYLE_0, listOf(
        "M6 15l6 -6l6 6",
    ))
    // The circle's second arc uses large-arc flag 0 where most icons use 1. The two endpoints are
    // 18 apart, exactly twice the radius 9, so every such arc is a half circle and both spellings
    // draw the same full circle. TIME repeats this list.
    IconName.CLOCK -> Glyph("clock", STYLE_0, listOf(
        "M3 12a9 9 0 1 0 18 0a9 9 0 0 0 -18 0",
        "M12 7v5l3 3",
    ))
    // Same as CROSS. "m6 6 12 12" draws from (6,6) to (18,18), and "M18 6 6 18" is the other
    // diagonal by implicit line-to.
    IconName.CLOSE -> Glyph("close", STYLE_0, listOf(
        "m6 6 12 12M18 6 6 18",
    ))
    // One open path. "h-11.878" ends at (6.657,18) or very close to it, back at the start, without
    // z.
    IconName.CLOUD -> Glyph("cloud", STYLE_0, listOf(
        "M6.657 18c-2.572 0 -4.657 -2.007 -4.657 -4.483c0 -2.475 2.085 -4.482 4.657 -4.482c.393 -1.762 1.794 -3.2 3.675 -3.773c1.88 -.572 3.956 -.193 5.444 1c1.488 1.19 2.162 3.007 1.77 4.769h.99c1.913 0 3.464 1.56 3.464 3.486c0 1.927 -1.551 3.487 -3.465 3.487h-11.878",
    ))
    // Arcs such as "a5 4.5" have unequal radii, so those segments are elliptical. The arrow shaft
    // runs from y 13 to 22, and its head meets it at (12,22).
    IconName.CLOUD_DOWNLOAD -> Glyph("cloudDownload", STYLE_0, listOf(
        "M19 18a3.5 3.5 0 0 0 0 -7h-1a5 4.5 0 0 0 -11 -2a4.6 4.4 0 0 0 -2.1 8.4",
        "M12 13l0 9",
        "M9 19l3 3l3 -3",
    ))
    // The second string draws four short drops at x 11 and x 15 with relative moves, each 2 units
    // long.
    IconName.CLOUD_RAIN -> Glyph("cloudRain", STYLE_0, listOf(
        "M7 18a4.6 4.4 0 0 1 0 -9a5 4.5 0 0 1 11 2h1a3.5 3.5 0 0 1 0 7",
        "M11 13v2m0 3v2m4 -5v2m0 3v2",
    ))
    // The first string mixes relative and absolute commands and ends with "H7Z". The second string
    // draws a small arc and three short ticks after m moves.
    IconName.CLOUD_SUN -> Glyph("cloudSun", STYLE_0, listOf(
        "M7 18H6a4 4 0 0 1-.6-8 6 6 0 0 1 11.7-.8A4.5 4.5 0 0 1 18 18H7Z",
        "M15 3a5 5 0 0 1 6 6M16 1v1m6 1-1 1m2 4h-1",
    ))
    // CLOUD_DOWNLOAD's outline with the arrow turned around: the arrowhead sits at (12,12), and
    // the shaft runs from y 12 to 21.
    IconName.CLOUD_UPLOAD -> Glyph("cloudUpload", STYLE_0, listOf(
        "M7 18a4.6 4.4 0 0 1 0 -9a5 4.5 0 0 1 11 2h1a3.5 3.5 0 0 1 0 7h-1",
        "M9 15l3 -3l3 3",
        "M12 12l0 9",
    ))
    // Two brackets centred on y 12 and a slash from (14,4) to (10,20).
    IconName.CODE -> Glyph("code", STYLE_0, listOf(
        "M7 8l-4 4l4 4",
        "M17 8l4 4l-4 4",
        "M14 4l-4 16",
    ))
    // Lowercase "s" is a smooth cubic: its first control point is the previous cubic's second
    // control point reflected through the current point, which keeps the ellipse edges free of
    // kinks.
    IconName.COINS -> Glyph("coins", STYLE_0, listOf(
        "M9 14c0 1.657 2.686 3 6 3s6 -1.343 6 -3s-2.686 -3 -6 -3s-6 1.343 -6 3",
        "M9 14v4c0 1.656 2.686 3 6 3s6 -1.344 6 -3v-4",
        "M3 6c0 1.072 1.144 2.062 3 2.598s4.144 .536 6 0c1.856 -.536 3 -1.526 3 -2.598c0 -1.072 -1.144 -2.062 -3 -2.598s-4.144 -.536 -6 0c-1.856 .536 -3 1.526 -3 2.598",
        "M3 6v10c0 .888 .772 1.45 2 2",
        "M3 11c0 .888 .772 1.45 2 2",
    ))
    // A radius-3 circle at (12,12) with line segments above it (y 3 to 9) and below it (y 15 to
    // 21), leaving gaps where they would meet the circle.
    IconName.COMMIT -> Glyph("commit", STYLE_0, listOf(
        "M9 12a3 3 0 1 0 6 0a3 3 0 1 0 -6 0",
        "M12 3l0 6",
        "M12 15l0 6",
    ))
    // DRAFTS has this same three-string list.
    IconName.COMPOSE -> Glyph("compose", STYLE_0, listOf(
        "M7 7h-1a2 2 0 0 0 -2 2v9a2 2 0 0 0 2 2h9a2 2 0 0 0 2 -2v-1",
        "M20.385 6.585a2.1 2.1 0 0 0 -2.97 -2.97l-8.415 8.385v3h3l8.385 -8.415",
        "M16 5l3 3",
    ))
    // GROUP and USERS carry this identical list.
    IconName.CONTACTS -> Glyph("contacts", STYLE_0, listOf(
        "M5 7a4 4 0 1 0 8 0a4 4 0 1 0 -8 0",
        "M3 21v-2a4 4 0 0 1 4 -4h4a4 4 0 0 1 4 4v2",
        "M16 3.13a4 4 0 0 1 0 7.75",
        "M21 21v-2a4 4 0 0 0 -3 -3.85",
    ))
    // The inner path draws an arc from (12,17) to (12,7), then "v10" returns to the start without
    // z, closing a half disc.
    IconName.CONTRAST -> Glyph("contrast", STYLE_0, listOf(
        "M3 12a9 9 0 1 0 18 0a9 9 0 1 0 -18 0",
        "M12 17a5 5 0 0 0 0 -10v10",
    ))
    // Uppercase A arcs are written without spaces, and "ZM16 8" starts the second subpath straight
    // after closing the first.
    IconName.COPY -> Glyph("copy", STYLE_0, listOf(
        "M8 10.5A2.5 2.5 0 0 1 10.5 8h8a2.5 2.5 0 0 1 2.5 2.5v8a2.5 2.5 0 0 1-2.5 2.5h-8A2.5 2.5 0 0 1 8 18.5v-8ZM16 8V5.5A2.5 2.5 0 0 0 13.5 3h-8A2.5 2.5 0 0 0 3 5.5v8A2.5 2.5 0 0 0 5.5 16H8",
    ))
    // REPLY uses this exact string. The curve is drawn with absolute cubics, and the M inside the
    // string starts the arrowhead at (9,13.005).
    IconName.CORNER_UP_LEFT -> Glyph("cornerUpLeft", STYLE_0, listOf(
        "M 18 18 V 12 C 18 11.205 17.685 10.44 17.115 9.885 C 16.56 9.315 15.795 9 15 9 H 4.995 M 9 13.005 L 4.995 9 L 9 4.995",
    ))
    // The outer square spans 5 to 19; the inner one, "M9 9h6v6h-6l0 -6", returns to its start with
    // l rather than z. Eight pins stick out two units from the edges.
    IconName.CPU -> Glyph("cpu", STYLE_0, listOf(
        "M5 6a1 1 0 0 1 1 -1h12a1 1 0 0 1 1 1v12a1 1 0 0 1 -1 1h-12a1 1 0 0 1 -1 -1l0 -12",
        "M9 9h6v6h-6l0 -6",
        "M3 10h2",
        "M3 14h2",
        "M10 3v2",
        "M14 3v2",
        "M21 10h-2",
        "M21 14h-2",
        "M14 21v-2",
        "M10 21v-2",
    ))
    // Card outline with radius-3 corners, a line across at y 10, a dot at (7,15) and a short line
    // from x 11 to 13.
    IconName.CREDIT_CARD -> Glyph("creditCard", STYLE_0, listOf(
        "M3 8a3 3 0 0 1 3 -3h12a3 3 0 0 1 3 3v8a3 3 0 0 1 -3 3h-12a3 3 0 0 1 -3 -3l0 -8",
        "M3 10l18 0",
        "M7 15l.01 0",
        "M11 15l2 0",
    ))
    // Two L shapes with rounded inner corners, offset so they overlap between 8 and 16.
    IconName.CROP -> Glyph("crop", STYLE_0, listOf(
        "M8 5v10a1 1 0 0 0 1 1h10",
        "M5 8h10a1 1 0 0 1 1 1v10",
    ))
    IconName.CROSS -> Glyph("cross", STYLE_0, listOf(
        "m6 6 12 12M18 6 6 18",
    ))
    // Radius-3 circles centred on (6,7) and (6,17). The two blades start at x 8.6 and cross at
    // (13.8,12).
    IconName.CUT -> Glyph("cut", STYLE_0, listOf(
        "M3 7a3 3 0 1 0 6 0a3 3 0 1 0 -6 0",
        "M3 17a3 3 0 1 0 6 0a3 3 0 1 0 -6 0",
        "M8.6 8.6l10.4 10.4",
        "M8.6 15.4l10.4 -10.4",
    ))
    // The last string is an arc from (19,16) that ends 2 right and 5.236 down. The two short
    // strings before it are an arrowhead at (22,16).
    IconName.CYCLE -> Glyph("cycle", STYLE_0, listOf(
        "M12.5 21h-6.5a2 2 0 0 1 -2 -2v-12a2 2 0 0 1 2 -2h12a2 2 0 0 1 2 2v3",
        "M16 3v4",
        "M8 3v4",
        "M4 11h12",
        "M20 14l2 2h-3",
        "M20 18l2 -2",
        "M19 16a3 3 0 1 0 2 5.236",
    ))
    // Elliptical arcs with rx 8 and ry 3: the first string is a full ellipse centred on (12,6),
    // and the two later strings hang half-ellipse bottoms under sides going down to y 12 and y 18.
    IconName.DATABASE -> Glyph("database", STYLE_0, listOf(
        "M4 6a8 3 0 1 0 16 0a8 3 0 1 0 -16 0",
        "M4 6v6a8 3 0 0 0 16 0v-6",
        "M4 12v6a8 3 0 0 0 16 0v-6",
    ))
    // Identical to TRASH. Several subpaths in one string: lid line, two inner lines, the body
    // using "2-2" arcs, and the handle.
    IconName.DELETE -> Glyph("delete", STYLE_0, listOf(
        "M4 7h16M10 11v6M14 11v6M5 7l1 12a2 2 0 0 0 2 2h8a2 2 0 0 0 2-2l1-12M9 7V4a1 1 0 0 1 1-1h4a1 1 0 0 1 1 1v3",
    ))
    // The lowercase m starts at (4,8), and the implicit pairs visit (12,4), (20,8), (20,16),
    // (12,20) and (4,16) before z closes the shape.
    IconName.DELIVERY -> Glyph("delivery", STYLE_0, listOf(
        "m4 8 8-4 8 4v8l-8 4-8-4z",
        "m4 8 8 4 8-4",
        "M12 12v8",
    ))
    // Two rounded boxes on the right are joined by the L-shaped line that starts at (6,5) and
    // bends at (7,17).
    IconName.DEPENDENCY -> Glyph("dependency", STYLE_0, listOf(
        "M6 9l6 0",
        "M4 5l4 0",
        "M6 5v11a1 1 0 0 0 1 1h5",
        "M12 8a1 1 0 0 1 1 -1h6a1 1 0 0 1 1 1v2a1 1 0 0 1 -1 1h-6a1 1 0 0 1 -1 -1l0 -2",
        "M12 16a1 1 0 0 1 1 -1h6a1 1 0 0 1 1 1v2a1 1 0 0 1 -1 1h-6a1 1 0 0 1 -1 -1l0 -2",
    ))
    // TARGET has this same list: circle, equator, and two radius-15 arcs from (12,3) to (12,21)
    // bulging to opposite sides.
    IconName.DETECT -> Glyph("detect", STYLE_0, listOf(
        "M3 12a9 9 0 1 0 18 0a9 9 0 0 0 -18 0",
        "M3 12h18",
        "M12 3a15 15 0 0 1 0 18",
        "M12 3a15 15 0 0 0 0 18",
    ))
    IconName.DEVICE_LAPTOP -> Glyph("deviceLaptop", STYLE_0, listOf(
        "M3 19l18 0",
        "M5 7a1 1 0 0 1 1 -1h12a1 1 0 0 1 1 1v8a1 1 0 0 1 -1 1h-12a1 1 0 0 1 -1 -1l0 -8",
    ))
    // Rounded rectangle 6 to 18 by 3 to 21, a short top line and a dot at (12,17.01).
    IconName.DEVICE_PHONE -> Glyph("devicePhone", STYLE_0, listOf(
        "M6 5a2 2 0 0 1 2 -2h8a2 2 0 0 1 2 2v14a2 2 0 0 1 -2 2h-8a2 2 0 0 1 -2 -2v-14",
        "M11 4h2",
        "M12 17v.01",
    ))
    IconName.DEVICE_TABLET -> Glyph("deviceTablet", STYLE_0, listOf(
        "M5 4a1 1 0 0 1 1 -1h12a1 1 0 0 1 1 1v16a1 1 0 0 1 -1 1h-12a1 1 0 0 1 -1 -1v-16",
        "M11 17a1 1 0 1 0 2 0a1 1 0 0 0 -2 0",
    ))
    // The same page outline as FILE_TEXT, split into two strings, with a plus centred on (12,12)
    // and a line below it at y 17.
    IconName.DIFF -> Glyph("diff", STYLE_0, listOf(
        "M14 3v4a1 1 0 0 0 1 1h4",
        "M17 21h-10a2 2 0 0 1 -2 -2v-14a2 2 0 0 1 2 -2h7l5 5v11a2 2 0 0 1 -2 2",
        "M12 10l0 4",
        "M10 12l4 0",
        "M10 17l4 0",
    ))
    // FILE_DOCUMENT and FILE_GENERIC repeat this single string. It is FILE_TEXT's outline without
    // the three text lines.
    IconName.DOCUMENT -> Glyph("document", STYLE_0, listOf(
        "M14 3v4a1 1 0 0 0 1 1h4M17 21h-10a2 2 0 0 1 -2 -2v-14a2 2 0 0 1 2 -2h7l5 5v11a2 2 0 0 1 -2 2",
    ))
    // The S curve is made of radius-3 arcs joined by 4-unit lines. "M12 3v3m0 12v3" draws the top
    // and bottom ticks, with a relative move across the gap.
    IconName.DOLLAR -> Glyph("dollar", STYLE_0, listOf(
        "M16.7 8a3 3 0 0 0 -2.7 -2h-4a3 3 0 0 0 0 6h4a3 3 0 0 1 0 6h-4a3 3 0 0 1 -2.7 -2",
        "M12 3v3m0 12v3",
    ))
    // After the shaft ends at (12,15), "m-5-5" moves to (7,10), and the implicit pairs draw to
    // (12,15) and (17,10). "M5 20h14" is the base line.
    IconName.DOWNLOAD -> Glyph("download", STYLE_0, listOf(
        "M12 3v12m-5-5 5 5 5-5M5 20h14",
    ))
    IconName.DRAFTS -> Glyph("drafts", STYLE_0, listOf(
        "M7 7h-1a2 2 0 0 0 -2 2v9a2 2 0 0 0 2 2h9a2 2 0 0 0 2 -2v-1",
        "M20.385 6.585a2.1 2.1 0 0 0 -2.97 -2.97l-8.415 8.385v3h3l8.385 -8.415",
        "M16 5l3 3",
    ))
    // The circle idiom with an X whose two strokes are separated by a relative move, "m0 -4".
    IconName.ERROR_CIRCLE -> Glyph("errorCircle", STYLE_0, listOf(
        "M3 12a9 9 0 1 0 18 0a9 9 0 1 0 -18 0",
        "M10 10l4 4m0 -4l-4 4",
    ))
    // Open box with its top-right corner missing, a diagonal from (11,13) to (20,4), and a corner
    // mark ending at (20,9).
    IconName.EXTERNAL_LINK -> Glyph("externalLink", STYLE_0, listOf(
        "M12 6h-6a2 2 0 0 0 -2 2v10a2 2 0 0 0 2 2h10a2 2 0 0 0 2 -2v-6",
        "M11 13l9 -9",
        "M15 4h5v5",
    ))
    // EYE's pupil circle uses the large-arc 0 spelling from CLOCK. The outline is two relative
    // cubics that meet at x 3 and x 21.
    IconName.EYE -> Glyph("eye", STYLE_0, listOf(
        "M10 12a2 2 0 1 0 4 0a2 2 0 0 0 -4 0",
        "M21 12c-2.4 4 -5.4 6 -9 6c-3.6 0 -6.6 -2 -9 -6c2.4 -4 5.4 -6 9 -6c3.6 0 6.6 2 9 6",
    ))
    // The outline is split into two pieces by a relative m, leaving a gap where the slash "M3 3l18
    // 18" crosses.
    IconName.EYE_OFF -> Glyph("eyeOff", STYLE_0, listOf(
        "M10.585 10.587a2 2 0 0 0 2.829 2.828",
        "M16.681 16.673a8.717 8.717 0 0 1 -4.681 1.327c-3.6 0 -6.6 -2 -9 -6c1.272 -2.12 2.712 -3.678 4.32 -4.674m2.86 -1.146a9.055 9.055 0 0 1 1.82 -.18c3.6 0 6.6 2 9 6c-.666 1.11 -1.379 2.067 -2.138 2.87",
        "M3 3l18 18",
    ))
    // STAR repeats this single closed-by-position star path; it ends at (12,17.75) rather than
    // using z.
    IconName.FAVORITE -> Glyph("favorite", STYLE_0, listOf(
        "M12 17.75l-6.172 3.245l1.179 -6.873l-5 -4.867l6.9 -1l3.086 -6.253l3.086 6.253l6.9 1l-5 4.867l1.179 6.873l-6.158 -3.245",
    ))
    IconName.FILE_ARCHIVE -> Glyph("fileArchive", STYLE_0, listOf(
        "M14 3v4a1 1 0 0 0 1 1h4M5 12v-7a2 2 0 0 1 2 -2h7l5 5v4M12 15v6M5 15h3l-3 6h3M16 18h1.5a1.5 1.5 0 0 0 0 -3h-1.5v6",
    ))
    IconName.FILE_AUDIO -> Glyph("fileAudio", STYLE_0, listOf(
        "M14 3v4a1 1 0 0 0 1 1h4M17 21h-10a2 2 0 0 1 -2 -2v-14a2 2 0 0 1 2 -2h7l5 5v11a2 2 0 0 1 -2 2M10 16a1 1 0 1 0 2 0a1 1 0 1 0 -2 0M12 16l0 -5l2 1",
    ))
    IconName.FILE_CODE -> Glyph("fileCode", STYLE_0, listOf(
        "M14 3v4a1 1 0 0 0 1 1h4M17 21h-10a2 2 0 0 1 -2 -2v-14a2 2 0 0 1 2 -2h7l5 5v11a2 2 0 0 1 -2 2M10 13l-1 2l1 2M14 13l1 2l-1 2",
    ))
    IconName.FILE_DOCUMENT -> Glyph("fileDocument", STYLE_0, listOf(
        "M14 3v4a1 1 0 0 0 1 1h4M17 21h-10a2 2 0 0 1 -2 -2v-14a2 2 0 0 1 2 -2h7l5 5v11a2 2 0 0 1 -2 2",
    ))
    // An absolute tray, shaft and arrowhead. Values such as 3.9996 and 20.0004 stand within 0.0004
    // of whole numbers.
    IconName.FILE_DOWNLOAD -> Glyph("fileDownload", STYLE_0, listOf(
        "M 3.9996 17.0004 V 18.9996 C 3.9996 20.1048 4.8948 21 6 21 H 18 C 19.1052 21 20.0004 20.1048 20.0004 18.9996 V 17.0004",
        "M 6.9996 11.0004 L 12 15.9996 L 17.0004 11.0004",
        "M 12 3.9996 V 15.9996",
    ))
    // Same string as DOCUMENT and FILE_DOCUMENT.
    IconName.FILE_GENERIC -> Glyph("fileGeneric", STYLE_0, listOf(
        "M14 3v4a1 1 0 0 0 1 1h4M17 21h-10a2 2 0 0 1 -2 -2v-14a2 2 0 0 1 2 -2h7l5 5v11a2 2 0 0 1 -2 2",
    ))
    IconName.FILE_IMAGE -> Glyph("fileImage", STYLE_0, listOf(
        "M14 3v4a1 1 0 0 0 1 1h4",
        "M5 12v-7a2 2 0 0 1 2 -2h7l5 5v4",
        "M11 18h1.5a1.5 1.5 0 0 0 0 -3h-1.5v6",
        "M20 15h-1a2 2 0 0 0 -2 2v2a2 2 0 0 0 2 2h1v-3",
        "M5 15h3v4.5a1.5 1.5 0 0 1 -3 0",
    ))
    IconName.FILE_PDF -> Glyph("filePdf", STYLE_0, listOf(
        "M14 3v4a1 1 0 0 0 1 1h4M5 12v-7a2 2 0 0 1 2 -2h7l5 5v4M5 18h1.5a1.5 1.5 0 0 0 0 -3h-1.5v6M17 18h2M20 15h-3v6M11 15v6h1a2 2 0 0 0 2 -2v-2a2 2 0 0 0 -2 -2h-1",
    ))
    // Each radius-3 circle is four absolute cubics closed with Z, with control offsets of 1.6572.
    // The two connectors run from x 8.7 to 15.3.
    IconName.FILE_SHARE -> Glyph("fileShare", STYLE_0, listOf(
        "M 3 12 C 3 10.3428 4.3428 9 6 9 C 7.6572 9 9 10.3428 9 12 C 9 13.6572 7.6572 15 6 15 C 4.3428 15 3 13.6572 3 12 Z",
        "M 15 6 C 15 4.3428 16.3428 3 18 3 C 19.6572 3 21 4.3428 21 6 C 21 7.6572 19.6572 9 18 9 C 16.3428 9 15 7.6572 15 6 Z",
        "M 15 18 C 15 16.3428 16.3428 15 18 15 C 19.6572 15 21 16.3428 21 18 C 21 19.6572 19.6572 21 18 21 C 16.3428 21 15 19.6572 15 18 Z",
        "M 8.7 10.7004 L 15.3 7.2996",
        "M 8.7 13.2996 L 15.3 16.7004",
    ))
    IconName.FILE_SLIDES -> Glyph("fileSlides", STYLE_0, listOf(
        "M14 3v4a1 1 0 0 0 1 1h4M5 18h1.5a1.5 1.5 0 0 0 0 -3h-1.5v6M11 18h1.5a1.5 1.5 0 0 0 0 -3h-1.5v6M16.5 15h3M18 15v6M5 12v-7a2 2 0 0 1 2 -2h7l5 5v4",
    ))
    IconName.FILE_SPREADSHEET -> Glyph("fileSpreadsheet", STYLE_0, listOf(
        "M14 3v4a1 1 0 0 0 1 1h4M5 12v-7a2 2 0 0 1 2 -2h7l5 5v4M4 15l4 6M4 21l4 -6M17 20.25c0 .414 .336 .75 .75 .75h1.25a1 1 0 0 0 1 -1v-1a1 1 0 0 0 -1 -1h-1a1 1 0 0 1 -1 -1v-1a1 1 0 0 1 1 -1h1.25a.75 .75 0 0 1 .75 .75M11 15v6h3",
    ))
    // This is the string that ARTIFACT_FILE_TEXT and NOTE repeat.
    IconName.FILE_TEXT -> Glyph("fileText", STYLE_0, listOf(
        "M14 3v4a1 1 0 0 0 1 1h4M17 21h-10a2 2 0 0 1 -2 -2v-14a2 2 0 0 1 2 -2h7l5 5v11a2 2 0 0 1 -2 2M9 9l1 0M9 13l6 0M9 17l6 0",
    ))
    // VIDEO is identical. After Z the pen returns to (3.5,6.5), so "m11 4" moves to (14.5,10.5),
    // and the implicit pairs draw the side wedge.
    IconName.FILE_VIDEO -> Glyph("fileVideo", STYLE_0, listOf(
        "M3.5 6.5h11v11h-11v-11Zm11 4 6-3.5v10l-6-3.5",
    ))
    // FOLDER and STORAGE contain this exact string. It is one absolute outline closed with Z.
    IconName.FILES -> Glyph("files", STYLE_0, listOf(
        "M 9 3.996 H 5.004 C 4.464 3.996 3.96 4.212 3.588 4.584 C 3.216 4.956 3 5.472 3 6 V 17.004 C 3 17.532 3.216 18.036 3.588 18.42 C 3.96 18.792 4.464 18.996 5.004 18.996 H 18.996 C 19.536 18.996 20.04 18.792 20.412 18.42 C 20.784 18.036 21 17.532 21 17.004 V 9 C 21 8.472 20.784 7.956 20.412 7.584 C 20.04 7.212 19.536 6.996 18.996 6.996 H 12 L 9 3.996 Z",
    ))
    // FUNNEL repeats this single open path. Its end "v-2.227" returns to (4,4).
    IconName.FILTER -> Glyph("filter", STYLE_0, listOf(
        "M4 4h16v2.172a2 2 0 0 1 -.586 1.414l-4.414 4.414v7l-6 2v-8.5l-4.48 -4.928a2 2 0 0 1 -.52 -1.345v-2.227",
    ))
    // The circle is closed with an explicit Z, which most circle strings here leave out.
    IconName.FILTER_CIRCLE -> Glyph("filterCircle", STYLE_0, listOf(
        "M3 12a9 9 0 1 0 18 0a9 9 0 1 0 -18 0Z",
        "M7 8h10l-4 5v4l-2 1v-5L7 8Z",
    ))
    IconName.FLAG -> Glyph("flag", STYLE_0, listOf(
        "M5 5a5 5 0 0 1 7 0a5 5 0 0 0 7 0v9a5 5 0 0 1 -7 0a5 5 0 0 0 -7 0v-9",
        "M5 21v-7",
    ))
    // Same as FILES and STORAGE.
    IconName.FOLDER -> Glyph("folder", STYLE_0, listOf(
        "M 9 3.996 H 5.004 C 4.464 3.996 3.96 4.212 3.588 4.584 C 3.216 4.956 3 5.472 3 6 V 17.004 C 3 17.532 3.216 18.036 3.588 18.42 C 3.96 18.792 4.464 18.996 5.004 18.996 H 18.996 C 19.536 18.996 20.04 18.792 20.412 18.42 C 20.784 18.036 21 17.532 21 17.004 V 9 C 21 8.472 20.784 7.956 20.412 7.584 C 20.04 7.212 19.536 6.996 18.996 6.996 H 12 L 9 3.996 Z",
    ))
    IconName.FOLDER_OPEN -> Glyph("folderOpen", STYLE_0, listOf(
        "M5 19l2.757 -7.351a1 1 0 0 1 .936 -.649h12.307a1 1 0 0 1 .986 1.164l-.996 5.211a2 2 0 0 1 -1.964 1.625h-14.026a2 2 0 0 1 -2 -2v-11a2 2 0 0 1 2 -2h4l3 3h7a2 2 0 0 1 2 2v2",
    ))
    // The folder outline stops at (21,12.5) with "v3.5", leaving room for the plus centred on
    // (19,19).
    IconName.FOLDER_PLUS -> Glyph("folderPlus", STYLE_0, listOf(
        "M12 19h-7a2 2 0 0 1 -2 -2v-11a2 2 0 0 1 2 -2h4l3 3h7a2 2 0 0 1 2 2v3.5",
        "M16 19h6",
        "M19 16v6",
    ))
    IconName.FOLDERS -> Glyph("folders", STYLE_0, listOf(
        "M9 3h3l2 2h5a2 2 0 0 1 2 2v7a2 2 0 0 1 -2 2h-10a2 2 0 0 1 -2 -2v-9a2 2 0 0 1 2 -2",
        "M17 16v2a2 2 0 0 1 -2 2h-10a2 2 0 0 1 -2 -2v-9a2 2 0 0 1 2 -2h2",
    ))
    // One string: the arrowhead polyline ending at (15,19), then "m4 -4" moves back to (19,15) for
    // the curved tail.
    IconName.FORWARD -> Glyph("forward", STYLE_0, listOf(
        "M15 11l4 4l-4 4m4 -4h-11a4 4 0 0 1 0 -8h1",
    ))
    // Same string as FILTER.
    IconName.FUNNEL -> Glyph("funnel", STYLE_0, listOf(
        "M4 4h16v2.172a2 2 0 0 1 -.586 1.414l-4.414 4.414v7l-6 2v-8.5l-4.48 -4.928a2 2 0 0 1 -.52 -1.345v-2.227",
    ))
    // The bow string uses elliptical arcs with radii 4.8 by 8 that meet at (12,8).
    IconName.GIFT -> Glyph("gift", STYLE_0, listOf(
        "M3 9a1 1 0 0 1 1 -1h16a1 1 0 0 1 1 1v2a1 1 0 0 1 -1 1h-16a1 1 0 0 1 -1 -1l0 -2",
        "M12 8l0 13",
        "M19 12v7a2 2 0 0 1 -2 2h-10a2 2 0 0 1 -2 -2v-7",
        "M7.5 8a2.5 2.5 0 0 1 0 -5a4.8 8 0 0 1 4.5 5a4.8 8 0 0 1 4.5 -5a2.5 2.5 0 0 1 0 5",
    ))
    // Filled style. This single long string mixes absolute C with relative c and implicit repeats,
    // and ends back at its start without z.
    IconName.GITHUB -> Glyph("github", STYLE_1, listOf(
        "M 12 2.2475 c -5.525 0 -10 4.4775 -10 10 0 4.419167 2.865 8.166667 6.8375 9.4875 0.5 0.094167 0.683333 -0.215 0.683333 -0.480833 0 -0.2375 -0.008333 -0.866667 -0.0125 -1.7 -2.781667 0.603333 -3.368333 -1.341667 -3.368333 -1.341667 C 5.685 17.058333 5.0275 16.75 5.0275 16.75 c -0.905833 -0.62 0.07 -0.6075 0.07 -0.6075 1.004167 0.07 1.531667 1.03 1.531667 1.03 0.891667 1.529167 2.340833 1.0875 2.9125 0.831667 0.09 -0.646667 0.3475 -1.0875 0.633333 -1.3375 -2.220833 -0.25 -4.555 -1.11 -4.555 -4.941667 0 -1.091667 0.3875 -1.983333 1.029167 -2.683333 -0.1125 -0.2525 -0.45 -1.269167 0.0875 -2.646667 0 0 0.8375 -0.268333 2.75 1.025 0.8 -0.2225 1.65 -0.3325 2.5 -0.3375 0.85 0.005 1.7 0.115 2.5 0.3375 1.9 -1.293333 2.7375 -1.025 2.7375 -1.025 0.5375 1.3775 0.2 2.394167 0.1 2.646667 0.6375 0.7 1.025 1.591667 1.025 2.683333 0 3.841667 -2.3375 4.6875 -4.5625 4.933333 0.35 0.3 0.675 0.913333 0.675 1.85 0 1.338333 -0.0125 2.413333 -0.0125 2.738333 0 0.2625 0.175 0.575 0.6875 0.475 C 19.1375 20.41 22 16.66 22 12.2475 c 0 -5.5225 -4.4775 -10 -10 -10",
    ))
    IconName.GITLAB -> Glyph("gitlab", STYLE_1, listOf(
        "m 19.667 7.993917 -0.028083 -0.071833 L 18.916667 2.817833 a 0.709167 0.709167 0 0 0 -0.280167 -0.3375 0.729 0.729 0 0 0 -0.833083 0.044917 0.729 0.729 0 0 0 -0.241667 0.366583 l -1.837917 5.623333 H 8.28125 l -1.838083 -5.623333 a 0.714417 0.714417 0 0 0 -0.241667 -0.367667 0.729 0.729 0 0 0 -0.833083 -0.04475 0.715417 0.715417 0 0 0 -0.280167 0.337417 L 2.361 9.917917 l -0.027083 0.071833 a 5.05475 5.05475 0 0 0 1.676583 5.842083 l 0.009417 0.00725 0.025 0.01775 4.146667 3.105333 2.051667 1.55275 1.249583 0.943417 a 0.840417 0.840417 0 0 0 1.016417 0 l 1.249583 -0.943417 2.051583 -1.55275 4.171667 -3.124083 0.010417 -0.008333 a 5.056833 5.056833 0 0 0 1.6745 -5.835833 z",
    ))
    // SITE and TIMEZONE share this list. The outer circle is four absolute cubics, the two
    // meridians are open cubic pairs, and the equator runs from x 3.4 to 20.6.
    IconName.GLOBE -> Glyph("globe", STYLE_0, listOf(
        "M12 3C7.03 3 3 7.03 3 12C3 16.97 7.03 21 12 21C16.97 21 21 16.97 21 12C21 7.03 16.97 3 12 3Z",
        "M12 3C14.5 5.4 15.9 8.6 15.9 12C15.9 15.4 14.5 18.6 12 21",
        "M12 3C9.5 5.4 8.1 8.6 8.1 12C8.1 15.4 9.5 18.6 12 21",
        "M3.4 12H20.6",
    ))
    // Filled style. Lowercase s commands reflect the previous control point, and the path is
    // closed with a lowercase z.
    IconName.GOOGLE -> Glyph("google", STYLE_1, listOf(
        "M 12.4 11.1 v 2.733333 h 6.533333 c -0.2 1.533333 -0.710833 2.655833 -1.489167 3.444167 -0.955833 0.955833 -2.444167 2 -5.044167 2 -4.0225 0 -7.166667 -3.244167 -7.166667 -7.266667 s 3.144167 -7.266667 7.166667 -7.266667 c 2.166667 0 3.755833 0.855833 4.9225 1.955833 l 1.9225 -1.9225 C 17.6225 3.2 15.444167 2 12.4 2 6.889167 2 2.255833 6.489167 2.255833 12 s 4.633333 10 10.144167 10 c 2.9775 0 5.2225 -0.9775 6.9775 -2.8 1.8 -1.8 2.366667 -4.344167 2.366667 -6.389167 0 -0.633333 -0.044167 -1.2225 -0.144167 -1.710833 H 12.4 z",
    ))
    // Filled style. Arc radii such as 658.19 by 658.2175 are so large that those segments are
    // close to straight lines.
    IconName.GOOGLE_DRIVE -> Glyph("googleDrive", STYLE_1, listOf(
        "M 12.008333 3.2375 c -1.735 0 -3.128333 0.016667 -3.119167 0.039167 0.008333 0.016667 1.423333 2.500833 3.145 5.516667 l 3.133333 5.478333 h 3.133333 c 1.734167 0 3.1275 -0.016667 3.118333 -0.039167 -0.004167 -0.016667 -1.423333 -2.500833 -3.145833 -5.516667 l -3.133333 -5.478333 z m -3.966667 1.441667 a 658.19 658.2175 0 0 0 -3.025 5.265833 L 2 15.223333 l 1.575 2.748333 1.570833 2.7475 3.016667 -5.279167 3.015 -5.275 -1.566667 -2.739167 C 8.75 5.92 8.045833 4.683333 8.041667 4.678333 z m 1.8825 10.544167 -0.169167 0.29 c -0.095 0.165 -0.8 1.393333 -1.566667 2.739167 a 353.275 353.29 0 0 1 -1.415 2.475 c -0.008333 0.021667 2.7 0.035 6.018333 0.035 h 6.036667 l 1.496667 -2.630833 c 0.826667 -1.445 1.541667 -2.691667 1.588333 -2.769167 l 0.086667 -0.139167 h -6.040833 z",
    ))
    // Six radius-1 circles centred at x 9 and 15 and y 5, 12 and 19, each made of two half arcs.
    IconName.GRIP_VERTICAL -> Glyph("gripVertical", STYLE_0, listOf(
        "M8 5a1 1 0 1 0 2 0a1 1 0 1 0 -2 0",
        "M8 12a1 1 0 1 0 2 0a1 1 0 1 0 -2 0",
        "M8 19a1 1 0 1 0 2 0a1 1 0 1 0 -2 0",
        "M14 5a1 1 0 1 0 2 0a1 1 0 1 0 -2 0",
        "M14 12a1 1 0 1 0 2 0a1 1 0 1 0 -2 0",
        "M14 19a1 1 0 1 0 2 0a1 1 0 1 0 -2 0",
    ))
    IconName.GROUP -> Glyph("group", STYLE_0, listOf(
        "M5 7a4 4 0 1 0 8 0a4 4 0 1 0 -8 0",
        "M3 21v-2a4 4 0 0 1 4 -4h4a4 4 0 0 1 4 4v2",
        "M16 3.13a4 4 0 0 1 0 7.75",
        "M21 21v-2a4 4 0 0 0 -3 -3.85",
    ))
    // Two ear cups from 13 to 20 in height, joined by the radius-8 arc "a8 8 0 1 1 16 0".
    IconName.HEADPHONES -> Glyph("headphones", STYLE_0, listOf(
        "M4 15a2 2 0 0 1 2 -2h1a2 2 0 0 1 2 2v3a2 2 0 0 1 -2 2h-1a2 2 0 0 1 -2 -2l0 -3",
        "M15 15a2 2 0 0 1 2 -2h1a2 2 0 0 1 2 2v3a2 2 0 0 1 -2 2h-1a2 2 0 0 1 -2 -2l0 -3",
        "M4 15v-3a8 8 0 0 1 16 0v3",
    ))
    // A single path. The last lobe ends at (19.5,12.578) rather than exactly at the start
    // (19.5,12.572), so the path stays open.
    IconName.HEART -> Glyph("heart", STYLE_0, listOf(
        "M19.5 12.572l-7.5 7.428l-7.5 -7.428a5 5 0 1 1 7.5 -6.566a5 5 0 1 1 7.5 6.572",
    ))
    IconName.HELP_CIRCLE -> Glyph("helpCircle", STYLE_0, listOf(
        "M3 12a9 9 0 1 0 18 0a9 9 0 0 0 -18 0",
        "M12 16v.01",
        "M12 13a2 2 0 0 0 .914 -3.782a1.98 1.98 0 0 0 -2.414 .483",
    ))
    // The arc begins at (3.05,11) and runs to (3.55,15); then "m-.5 5" draws an arrowhead corner
    // at (3.05,15).
    IconName.HISTORY -> Glyph("history", STYLE_0, listOf(
        "M12 8l0 4l2 2",
        "M3.05 11a9 9 0 1 1 .5 4m-.5 5v-5h5",
    ))
    // The roof polyline rises to the peak at (12,3); the walls and door hang below y 12.
    IconName.HOME -> Glyph("home", STYLE_0, listOf(
        "M5 12l-2 0l9 -9l9 9l-2 0",
        "M5 12v7a2 2 0 0 0 2 2h10a2 2 0 0 0 2 -2v-7",
        "M9 21v-6a2 2 0 0 1 2 -2h2a2 2 0 0 1 2 2v6",
    ))
    // STUDIO is identical. After Z the pen returns to (4,5.5), so "m2.6 9.2" starts at (6.6,14.7)
    // for the mountain line, and "M9.2 9.3h.01" is a dot.
    IconName.IMAGE -> Glyph("image", STYLE_0, listOf(
        "M4 5.5h16v13H4v-13Zm2.6 9.2 3.5-4 2.6 3 2.2-2.3 3 3.3M9.2 9.3h.01",
    ))
    IconName.IMAGE_PLUS -> Glyph("imagePlus", STYLE_0, listOf(
        "M15 8h.01",
        "M12.5 21h-6.5a3 3 0 0 1 -3 -3v-12a3 3 0 0 1 3 -3h12a3 3 0 0 1 3 3v6.5",
        "M3 16l5 -5c.928 -.893 2.072 -.893 3 0l4 4",
        "M14 14l1 -1c.67 -.644 1.45 -.824 2.182 -.54",
        "M16 19h6",
        "M19 16v6",
    ))
    // An absolute rounded square from 3.9975 to 20.0025, with a tray line at y 12.9975 that dips
    // to y 15.9975.
    IconName.INBOX -> Glyph("inbox", STYLE_0, listOf(
        "M 3.9975 6 C 3.9975 5.4675 4.2075 4.9575 4.5825 4.5825 C 4.9575 4.2075 5.4675 3.9975 6 3.9975 H 18 C 18.5325 3.9975 19.0425 4.2075 19.4175 4.5825 C 19.7925 4.9575 20.0025 5.4675 20.0025 6 V 18 C 20.0025 18.5325 19.7925 19.0425 19.4175 19.4175 C 19.0425 19.7925 18.5325 20.0025 18 20.0025 H 6 C 5.4675 20.0025 4.9575 19.7925 4.5825 19.4175 C 4.2075 19.0425 3.9975 18.5325 3.9975 18 V 6 Z",
        "M 3.9975 12.9975 H 6.9975 L 9.9975 15.9975 H 14.0025 L 17.0025 12.9975 H 20.0025",
    ))
    // Circle with the large-arc 0 spelling, a dot at (12.01,9), and a stem that steps through
    // (12,12) and (12,16).
    IconName.INFO -> Glyph("info", STYLE_0, listOf(
        "M3 12a9 9 0 1 0 18 0a9 9 0 0 0 -18 0",
        "M12 9h.01",
        "M11 12h1v4h1",
    ))
    IconName.INSTAGRAM -> Glyph("instagram", STYLE_0, listOf(
        "M4 8a4 4 0 0 1 4 -4h8a4 4 0 0 1 4 4v8a4 4 0 0 1 -4 4h-8a4 4 0 0 1 -4 -4l0 -8",
        "M9 12a3 3 0 1 0 6 0a3 3 0 0 0 -6 0",
        "M16.5 7.5v.01",
    ))
    IconName.INSTRUCTIONS -> Glyph("instructions", STYLE_0, listOf(
        "M9 5h-2a2 2 0 0 0 -2 2v12a2 2 0 0 0 2 2h10a2 2 0 0 0 2 -2v-12a2 2 0 0 0 -2 -2h-2",
        "M9 5a2 2 0 0 1 2 -2h2a2 2 0 0 1 2 2a2 2 0 0 1 -2 2h-2a2 2 0 0 1 -2 -2",
        "M9 12h6",
        "M9 16h6",
    ))
    IconName.INTERRUPT -> Glyph("interrupt", STYLE_0, listOf(
        "M8 13v-7.5a1.5 1.5 0 0 1 3 0v6.5",
        "M11 5.5v-2a1.5 1.5 0 1 1 3 0v8.5",
        "M14 5.5a1.5 1.5 0 0 1 3 0v6.5",
        "M17 7.5a1.5 1.5 0 0 1 3 0v8.5a6 6 0 0 1 -6 6h-2h.208a6 6 0 0 1 -5.012 -2.7a69.74 69.74 0 0 1 -.196 -.3c-.312 -.479 -1.407 -2.388 -3.286 -5.728a1.5 1.5 0 0 1 .536 -2.022a1.867 1.867 0 0 1 2.28 .28l1.47 1.47",
    ))
    // The circle idiom with a bar from y 9 to 13 and a dot at (12,16.01).
    IconName.ISSUE -> Glyph("issue", STYLE_0, listOf(
        "M3 12a9 9 0 1 0 18 0a9 9 0 1 0 -18 0",
        "M12 9v4",
        "M12 16v.01",
    ))
    IconName.ISSUE_CLOSED -> Glyph("issueClosed", STYLE_0, listOf(
        "M3 12a9 9 0 1 0 18 0a9 9 0 1 0 -18 0",
        "M9 12l2 2l4 -4",
    ))
    // Filled style. Three closed subpaths; "A" arcs are absolute and "a" arcs relative within the
    // same string.
    IconName.JIRA -> Glyph("jira", STYLE_1, listOf(
        "M 11.6425 11.594167 H 2 a 4.348333 4.348333 0 0 0 4.36 4.345833 h 1.775 v 1.714167 A 4.345833 4.345833 0 0 0 12.479167 22 V 12.431667 a 0.8375 0.8375 0 0 0 -0.8375 -0.8375 z m 4.769167 -4.796667 H 6.78 a 4.345833 4.345833 0 0 0 4.345833 4.345 h 1.774167 v 1.715 a 4.348333 4.348333 0 0 0 4.345833 4.345 V 7.631667 a 0.834167 0.834167 0 0 0 -0.834167 -0.834167 z M 21.1775 2 H 11.545833 a 4.345833 4.345833 0 0 0 4.345833 4.345833 h 1.774167 v 1.714167 A 4.345833 4.345833 0 0 0 22 12.4025 V 2.8375 A 0.834167 0.834167 0 0 0 21.1775 2 Z",
    ))
    // The single outline walks the key's edge through many arcs of radius 2.877, returning to
    // (16.555,3.843) without z. "M15 9h.01" is a dot.
    IconName.KEY -> Glyph("key", STYLE_0, listOf(
        "M16.555 3.843l3.602 3.602a2.877 2.877 0 0 1 0 4.069l-2.643 2.643a2.877 2.877 0 0 1 -4.069 0l-.301 -.301l-6.558 6.558a2 2 0 0 1 -1.239 .578l-.175 .008h-1.172a1 1 0 0 1 -.993 -.883l-.007 -.117v-1.172a2 2 0 0 1 .467 -1.284l.119 -.13l.414 -.414h2v-2h2v-2l2.144 -2.144l-.301 -.301a2.877 2.877 0 0 1 0 -4.069l2.643 -2.643a2.877 2.877 0 0 1 4.069 0",
        "M15 9h.01",
    ))
    // Six dots at y 10 and 14. "M10 14l4 .01" is a bar from (10,14) to (14,14.01).
    IconName.KEYBOARD -> Glyph("keyboard", STYLE_0, listOf(
        "M2 8a2 2 0 0 1 2 -2h16a2 2 0 0 1 2 2v8a2 2 0 0 1 -2 2h-16a2 2 0 0 1 -2 -2l0 -8",
        "M6 10l0 .01",
        "M10 10l0 .01",
        "M14 10l0 .01",
        "M18 10l0 .01",
        "M6 14l0 .01",
        "M18 14l0 .01",
        "M10 14l4 .01",
    ))
    // "M12 20l4 -9 4 9" draws a peak with implicit line pairs, and "M19.1 18h-6.2" crosses it.
    IconName.LANGUAGE -> Glyph("language", STYLE_0, listOf(
        "M4 5h7",
        "M9 3v2c0 4.418 -2.239 8 -5 8",
        "M5 9c0 2.144 2.952 3.908 6.7 4",
        "M12 20l4 -9 4 9",
        "M19.1 18h-6.2",
    ))
    IconName.LAYOUT_COLUMNS -> Glyph("layoutColumns", STYLE_0, listOf(
        "M4 6a2 2 0 0 1 2 -2h12a2 2 0 0 1 2 2v12a2 2 0 0 1 -2 2h-12a2 2 0 0 1 -2 -2l0 -12",
        "M12 4l0 16",
    ))
    IconName.LAYOUT_GRID -> Glyph("layoutGrid", STYLE_0, listOf(
        "M4 5a1 1 0 0 1 1 -1h4a1 1 0 0 1 1 1v4a1 1 0 0 1 -1 1h-4a1 1 0 0 1 -1 -1l0 -4",
        "M14 5a1 1 0 0 1 1 -1h4a1 1 0 0 1 1 1v4a1 1 0 0 1 -1 1h-4a1 1 0 0 1 -1 -1l0 -4",
        "M4 15a1 1 0 0 1 1 -1h4a1 1 0 0 1 1 1v4a1 1 0 0 1 -1 1h-4a1 1 0 0 1 -1 -1l0 -4",
        "M14 15a1 1 0 0 1 1 -1h4a1 1 0 0 1 1 1v4a1 1 0 0 1 -1 1h-4a1 1 0 0 1 -1 -1l0 -4",
    ))
    // Three lines starting at x 9 and three dots at x 5, the dots drawn as 0.01-long segments.
    IconName.LAYOUT_LIST -> Glyph("layoutList", STYLE_0, listOf(
        "M9 6l11 0",
        "M9 12l11 0",
        "M9 18l11 0",
        "M5 6l0 .01",
        "M5 12l0 .01",
        "M5 18l0 .01",
    ))
    // Inner circle radius 4 and outer radius 9, with four diagonal spokes of length 3.35 along
    // each axis between them.
    IconName.LIFEBUOY -> Glyph("lifebuoy", STYLE_0, listOf(
        "M8 12a4 4 0 1 0 8 0a4 4 0 1 0 -8 0",
        "M3 12a9 9 0 1 0 18 0a9 9 0 1 0 -18 0",
        "M15 15l3.35 3.35",
        "M9 15l-3.35 3.35",
        "M5.65 5.65l3.35 3.35",
        "M18.35 5.65l-3.35 3.35",
    ))
    // Filled style. The two closed outlines mirror each other about x 12: 3.8 pairs with 20.2, 9.5
    // with 14.5, and 7.427273 with 16.572727, each pair summing to 24.
    IconName.LIFEOS -> Glyph("lifeos", STYLE_1, listOf(
        "M3.800000 2.000000L9.500000 2.000000L9.500000 5.627273L7.427273 5.627273L7.427273 18.372727L9.500000 18.372727L9.500000 22.000000L3.800000 22.000000Z",
        "M20.200000 2.000000L14.500000 2.000000L14.500000 5.627273L16.572727 5.627273L16.572727 18.372727L14.500000 18.372727L14.500000 22.000000L20.200000 22.000000Z",
    ))
    IconName.LIGHTBULB -> Glyph("lightbulb", STYLE_0, listOf(
        "M3 12h1m8 -9v1m8 8h1m-15.4 -6.4l.7 .7m12.1 -.7l-.7 .7",
        "M9 16a5 5 0 1 1 6 0a3.5 3.5 0 0 0 -1 3a2 2 0 0 1 -4 0a3.5 3.5 0 0 0 -1 -3",
        "M9.7 17l4.6 0",
    ))
    // Baseline from x 4 to 20 at y 19, with the line chart drawn as one relative polyline from
    // (4,15) to (20,14).
    IconName.LINE_CHART -> Glyph("lineChart", STYLE_0, listOf(
        "M4 19l16 0",
        "M4 15l4 -6l4 2l4 -5l4 4",
    ))
    // Filled style. Four closed subpaths in one string; the final one starts with a relative m
    // from the previous subpath's start.
    IconName.LINEAR -> Glyph("linear", STYLE_1, listOf(
        "M 4.405 5.483333 A 9.985 9.985 0 0 1 11.991667 2 C 17.52 2 22 6.48 22 12.0075 c 0 3.033333 -1.35 5.7525 -3.483333 7.5875 L 4.405833 5.483333 Z M 3.514167 6.688333 l 13.796667 13.796667 c -0.436667 0.275 -0.895833 0.516667 -1.375 0.721667 L 2.7925 8.064167 c 0.205833 -0.479167 0.4475 -0.938333 0.721667 -1.375 Z M 2.268333 9.635833 l 12.095833 12.095833 c -0.591667 0.143333 -1.2025 0.235 -1.829167 0.268333 L 2 11.465 a 10 10 0 0 1 0.268333 -1.829167 Z m -0.141667 4.051667 8.185833 8.186667 a 10.016667 10.016667 0 0 1 -8.186667 -8.186667 Z",
    ))
    // "M11 6l.5-.5" begins the upper link curve; the lower one begins at "M13 18". Both are joined
    // by the short diagonal from (9,15) to (15,9).
    IconName.LINK -> Glyph("link", STYLE_0, listOf(
        "M9 15l6-6M11 6l.5-.5a5 5 0 0 1 7 7L18 13M13 18l-.4.5a5 5 0 0 1-7.1 0 5 5 0 0 1 0-7L6 11",
    ))
    // TASKS repeats this list exactly: three check marks at x 3.504 to 7.5 and three lines from x
    // 11.004 to 20.004.
    IconName.LIST_CHECKS -> Glyph("listChecks", STYLE_0, listOf(
        "M 3.504 5.496 L 5.004 6.996 L 7.5 4.5",
        "M 3.504 11.496 L 5.004 12.996 L 7.5 10.5",
        "M 3.504 17.496 L 5.004 18.996 L 7.5 16.5",
        "M 11.004 6 H 20.004",
        "M 11.004 12 H 20.004",
        "M 11.004 18 H 20.004",
    ))
    // The arc from (12,3) to (21,12) around (12,12) has large-arc 1 and sweep 0, so it covers
    // three quarters of the circle and leaves the top-right quarter open.
    IconName.LOADER -> Glyph("loader", STYLE_0, listOf(
        "M12 3a9 9 0 1 0 9 9",
    ))
    // Pin outline made of relative lines and arcs, ending with a radius-8 arc back to
    // (17.657,16.657). The inner circle has radius 3 and is centred on (12,11).
    IconName.LOCATION -> Glyph("location", STYLE_0, listOf(
        "M9 11a3 3 0 1 0 6 0a3 3 0 0 0 -6 0",
        "M17.657 16.657l-4.243 4.243a2 2 0 0 1 -2.827 0l-4.244 -4.243a8 8 0 1 1 11.314 0",
    ))
    // PASSWORD carries the same three strings.
    IconName.LOCK -> Glyph("lock", STYLE_0, listOf(
        "M5 13a2 2 0 0 1 2 -2h10a2 2 0 0 1 2 2v6a2 2 0 0 1 -2 2h-10a2 2 0 0 1 -2 -2v-6",
        "M11 16a1 1 0 1 0 2 0a1 1 0 0 0 -2 0",
        "M8 11v-4a4 4 0 1 1 8 0v4",
    ))
    IconName.LOGOUT -> Glyph("logout", STYLE_0, listOf(
        "M 14.004 8.004 V 6 C 14.004 5.472 13.788 4.956 13.416 4.584 C 13.044 4.212 12.528 3.996 12 3.996 H 5.004 C 4.464 3.996 3.96 4.212 3.588 4.584 C 3.216 4.956 3 5.472 3 6 V 18 C 3 18.528 3.216 19.044 3.588 19.416 C 3.96 19.788 4.464 20.004 5.004 20.004 H 12 C 12.528 20.004 13.044 19.788 13.416 19.416 C 13.788 19.044 14.004 18.528 14.004 18 V 15.996",
        "M 9 12 H 21 L 18 9",
        "M 18 15 L 21 12",
    ))
    // Envelope with radius-2 corners, closed by a lowercase z, plus the flap polyline through
    // (12,13).
    IconName.MAIL -> Glyph("mail", STYLE_0, listOf(
        "M3 7a2 2 0 0 1 2 -2h14a2 2 0 0 1 2 2v10a2 2 0 0 1 -2 2h-14a2 2 0 0 1 -2 -2v-10z",
        "M3 7l9 6l9 -6",
    ))
    IconName.MAIL_ARCHIVE -> Glyph("mailArchive", STYLE_0, listOf(
        "M3 6a2 2 0 0 1 2 -2h14a2 2 0 0 1 2 2a2 2 0 0 1 -2 2h-14a2 2 0 0 1 -2 -2",
        "M5 8v10a2 2 0 0 0 2 2h10a2 2 0 0 0 2 -2v-10",
        "M10 12l4 0",
    ))
    IconName.MAIL_JUNK -> Glyph("mailJunk", STYLE_0, listOf(
        "M15 19h-10a2 2 0 0 1 -2 -2v-10a2 2 0 0 1 2 -2h14a2 2 0 0 1 2 2v5.5",
        "M3 7l9 6l9 -6",
        "M19 16v3",
        "M19 22v.01",
    ))
    // The open-envelope diamond returns to (3,9) by "l-9 6" rather than closing.
    IconName.MAIL_OPEN -> Glyph("mailOpen", STYLE_0, listOf(
        "M3 9l9 6l9 -6l-9 -6l-9 6",
        "M21 9v10a2 2 0 0 1 -2 2h-14a2 2 0 0 1 -2 -2v-10",
        "M3 19l6 -6",
        "M15 13l6 6",
    ))
    // After "V6" the pen is at (3,6). "m0 0" starts a new subpath there, and its implicit pairs
    // draw to (12,13) and then (16,10). The second string is a radius-2 circle centred on (20,5).
    IconName.MAIL_UNREAD -> Glyph("mailUnread", STYLE_0, listOf(
        "M3 6h11M21 11v9H3V6m0 0 9 7 4-3",
        "M18 5a2 2 0 1 0 4 0a2 2 0 1 0 -4 0Z",
    ))
    IconName.MAXIMIZE -> Glyph("maximize", STYLE_0, listOf(
        "M4 8v-2a2 2 0 0 1 2 -2h2",
        "M4 16v2a2 2 0 0 0 2 2h2",
        "M16 4h2a2 2 0 0 1 2 2v2",
        "M16 20h2a2 2 0 0 0 2 -2v-2",
    ))
    // Same string as CHANNEL.
    IconName.MEGAPHONE -> Glyph("megaphone", STYLE_0, listOf(
        "M18 8a3 3 0 0 1 0 6M10 8v11a1 1 0 0 1-1 1H8a1 1 0 0 1-1-1v-5M12 8l4.524-3.77A.9.9 0 0 1 18 4.922v12.156a.9.9 0 0 1-1.476.692L12 14H4a1 1 0 0 1-1-1V9a1 1 0 0 1 1-1h8",
    ))
    IconName.MENTION -> Glyph("mention", STYLE_0, listOf(
        "M8 12a4 4 0 1 0 8 0a4 4 0 1 0 -8 0",
        "M16 12v1.5a2.5 2.5 0 0 0 5 0v-1.5a9 9 0 1 0 -5.5 8.28",
    ))
    // Three absolute lines from x 4 to 20 at y 6, 12 and 18.
    IconName.MENU -> Glyph("menu", STYLE_0, listOf(
        "M4 6H20",
        "M4 12H20",
        "M4 18H20",
    ))
    // Like BRANCH, but with the third circle at (17,12) reached by a radius-4 curve from (7,8).
    IconName.MERGE -> Glyph("merge", STYLE_0, listOf(
        "M5 18a2 2 0 1 0 4 0a2 2 0 1 0 -4 0",
        "M5 6a2 2 0 1 0 4 0a2 2 0 1 0 -4 0",
        "M15 12a2 2 0 1 0 4 0a2 2 0 1 0 -4 0",
        "M7 8l0 8",
        "M7 8a4 4 0 0 0 4 4h4",
    ))
    // The bubble outline stops at (21,11.5), short of the bottom right, leaving room for the plus.
    IconName.MESSAGE_PLUS -> Glyph("messagePlus", STYLE_0, listOf(
        "M8 9h8",
        "M8 13h6",
        "M12.01 18.594l-4.01 2.406v-3h-2a3 3 0 0 1 -3 -3v-8a3 3 0 0 1 3 -3h12a3 3 0 0 1 3 3v5.5",
        "M16 19h6",
        "M19 16v6",
    ))
    IconName.MESSAGE_TEXT -> Glyph("messageText", STYLE_0, listOf(
        "M8 9h8",
        "M8 13h6",
        "M18 4a3 3 0 0 1 3 3v8a3 3 0 0 1 -3 3h-5l-5 3v-3h-2a3 3 0 0 1 -3 -3v-8a3 3 0 0 1 3 -3h12z",
    ))
    // Same string as CHATS.
    IconName.MESSAGES -> Glyph("messages", STYLE_0, listOf(
        "M4 4.5h16v11H9.5L4 19.5V4.5Zm3.5 4h9m-9 3.5h6",
    ))
    IconName.MESSAGES_SQUARE -> Glyph("messagesSquare", STYLE_0, listOf(
        "M21 14l-3 -3h-7a1 1 0 0 1 -1 -1v-6a1 1 0 0 1 1 -1h9a1 1 0 0 1 1 1v10",
        "M14 15v2a1 1 0 0 1 -1 1h-7l-3 3v-10a1 1 0 0 1 1 -1h2",
    ))
    // The two strings mirror each other: the second repeats the first with every x offset negated,
    // starting from the shared point (12,10.174).
    IconName.META -> Glyph("meta", STYLE_0, listOf(
        "M12 10.174c1.766 -2.784 3.315 -4.174 4.648 -4.174c2 0 3.263 2.213 4 5.217c.704 2.869 .5 6.783 -2 6.783c-1.114 0 -2.648 -1.565 -4.148 -3.652a27.627 27.627 0 0 1 -2.5 -4.174",
        "M12 10.174c-1.766 -2.784 -3.315 -4.174 -4.648 -4.174c-2 0 -3.263 2.213 -4 5.217c-.704 2.869 -.5 6.783 2 6.783c1.114 0 2.648 -1.565 4.148 -3.652c1 -1.391 1.833 -2.783 2.5 -4.174",
    ))
    IconName.MICROPHONE -> Glyph("microphone", STYLE_0, listOf(
        "M9 5a3 3 0 0 1 6 0v5a3 3 0 0 1-6 0V5Z",
        "M5 10a7 7 0 0 0 14 0",
        "M8 21h8",
        "M12 17v4",
    ))
    // The first string is the slash. The other pieces are interrupted with relative m moves where
    // the slash would cross them.
    IconName.MICROPHONE_OFF -> Glyph("microphoneOff", STYLE_0, listOf(
        "M3 3l18 18",
        "M9 5a3 3 0 0 1 6 0v5a3 3 0 0 1 -.13 .874m-2 2a3 3 0 0 1 -3.87 -2.872v-1",
        "M5 10a7 7 0 0 0 10.846 5.85m2 -2a6.967 6.967 0 0 0 1.152 -3.85",
        "M8 21l8 0",
        "M12 17l0 4",
    ))
    IconName.MINIMIZE -> Glyph("minimize", STYLE_0, listOf(
        "M18 10h-4v-4",
        "M20 4l-6 6",
        "M6 14h4v4",
        "M10 14l-6 6",
    ))
    // A single segment from (5,12) to (19,12).
    IconName.MINUS -> Glyph("minus", STYLE_0, listOf(
        "M5 12l14 0",
    ))
    // The outer arc ends at (12,2.992), and "l0 .008" brings it back to (12,3).
    IconName.MOON -> Glyph("moon", STYLE_0, listOf(
        "M12 3c.132 0 .263 0 .393 0a7.5 7.5 0 0 0 7.92 12.446a9 9 0 1 1 -8.313 -12.454l0 .008",
    ))
    // Three segments 0.4 long. Each relative "m5.1 0" starts 5.1 right of the last end, giving
    // segments at x 6.5, 12 and 17.5, which the round caps turn into dots.
    IconName.MORE -> Glyph("more", STYLE_0, listOf(
        "M6.5 12h.4m5.1 0h.4m5.1 0h.4",
    ))
    // Three radius-1 circles at (12,12), (12,19) and (12,5), listed out of vertical order.
    IconName.MORE_VERTICAL -> Glyph("moreVertical", STYLE_0, listOf(
        "M11 12a1 1 0 1 0 2 0a1 1 0 1 0 -2 0",
        "M11 19a1 1 0 1 0 2 0a1 1 0 1 0 -2 0",
        "M11 5a1 1 0 1 0 2 0a1 1 0 1 0 -2 0",
    ))
    // Frame from 4 to 20 with two vertical lines at x 8 and 16, one full crossbar at y 12, and
    // four short side marks.
    IconName.MOVIE -> Glyph("movie", STYLE_0, listOf(
        "M4 6a2 2 0 0 1 2 -2h12a2 2 0 0 1 2 2v12a2 2 0 0 1 -2 2h-12a2 2 0 0 1 -2 -2l0 -12",
        "M8 4l0 16",
        "M16 4l0 16",
        "M4 8l4 0",
        "M4 16l4 0",
        "M4 12l16 0",
        "M16 8l4 0",
        "M16 16l4 0",
    ))
    // Same list as BELL_OFF.
    IconName.MUTE -> Glyph("mute", STYLE_0, listOf(
        "M10 5a2 2 0 1 1 4 0a7 7 0 0 1 4 6v3a4 4 0 0 0 2 3h-16a4 4 0 0 0 2 -3v-3a7 7 0 0 1 4 -6",
        "M9 17v1a3 3 0 0 0 6 0v-1",
        "M3 3l18 18",
    ))
    // The globe circle has radius 6 and is centred on (12,9). The "s" commands reflect control
    // points so each meridian bends smoothly.
    IconName.NETWORK -> Glyph("network", STYLE_0, listOf(
        "M6 9a6 6 0 1 0 12 0a6 6 0 0 0 -12 0",
        "M12 3c1.333 .333 2 2.333 2 6s-.667 5.667 -2 6",
        "M12 3c-1.333 .333 -2 2.333 -2 6s.667 5.667 2 6",
        "M6 9h12",
        "M3 20h7",
        "M14 20h7",
        "M10 20a2 2 0 1 0 4 0a2 2 0 0 0 -4 0",
        "M12 15v3",
    ))
    // Same single string as FILE_TEXT.
    IconName.NOTE -> Glyph("note", STYLE_0, listOf(
        "M14 3v4a1 1 0 0 0 1 1h4M17 21h-10a2 2 0 0 1 -2 -2v-14a2 2 0 0 1 2 -2h7l5 5v11a2 2 0 0 1 -2 2M9 9l1 0M9 13l6 0M9 17l6 0",
    ))
    IconName.ORGANIZATION -> Glyph("organization", STYLE_0, listOf(
        "M3 21l18 0",
        "M9 8l1 0",
        "M9 12l1 0",
        "M9 16l1 0",
        "M14 8l1 0",
        "M14 12l1 0",
        "M14 16l1 0",
        "M5 21v-16a2 2 0 0 1 2 -2h10a2 2 0 0 1 2 2v16",
    ))
    IconName.ORGANIZATION_TREE -> Glyph("organizationTree", STYLE_0, listOf(
        "M3 17a2 2 0 0 1 2 -2h2a2 2 0 0 1 2 2v2a2 2 0 0 1 -2 2h-2a2 2 0 0 1 -2 -2l0 -2",
        "M15 17a2 2 0 0 1 2 -2h2a2 2 0 0 1 2 2v2a2 2 0 0 1 -2 2h-2a2 2 0 0 1 -2 -2l0 -2",
        "M9 5a2 2 0 0 1 2 -2h2a2 2 0 0 1 2 2v2a2 2 0 0 1 -2 2h-2a2 2 0 0 1 -2 -2l0 -2",
        "M6 15v-1a2 2 0 0 1 2 -2h8a2 2 0 0 1 2 2v1",
        "M12 9l0 3",
    ))
    // The first string uses implicit line-to pairs after "M3 15", and the arrow at the end is
    // drawn with "m-3 3 3-3 3 3".
    IconName.OUTBOX -> Glyph("outbox", STYLE_0, listOf(
        "M3 15 6 5h3M15 5h3l3 10",
        "M3 15h5l2 3h4l2-3h5v6H3v-6Z",
        "M12 12V2m-3 3 3-3 3 3",
    ))
    IconName.PAINTBRUSH -> Glyph("paintbrush", STYLE_0, listOf(
        "M3 21v-4a4 4 0 1 1 4 4h-4",
        "M21 3a16 16 0 0 0 -12.8 10.2",
        "M21 3a16 16 0 0 1 -10.2 12.8",
        "M10.6 9a9 9 0 0 1 4.4 4.4",
    ))
    // The outline runs around from (12,21) and ends with an arc back to (12,21). The three dots
    // are radius-1 circles.
    IconName.PALETTE -> Glyph("palette", STYLE_0, listOf(
        "M12 21a9 9 0 0 1 0 -18c4.97 0 9 3.582 9 8c0 1.06 -.474 2.078 -1.318 2.828c-.844 .75 -1.989 1.172 -3.182 1.172h-2.5a2 2 0 0 0 -1 3.75a1.3 1.3 0 0 1 -1 2.25",
        "M8.5 9.5a1 1 0 1 0 2 0a1 1 0 1 0 -2 0",
        "M12.5 7.5a1 1 0 1 0 2 0a1 1 0 1 0 -2 0",
        "M15.5 10.5a1 1 0 1 0 2 0a1 1 0 1 0 -2 0",
    ))
    IconName.PANEL_RIGHT_OPEN -> Glyph("panelRightOpen", STYLE_0, listOf(
        "M4 6a2 2 0 0 1 2 -2h12a2 2 0 0 1 2 2v12a2 2 0 0 1 -2 2h-12a2 2 0 0 1 -2 -2l0 -12",
        "M15 4v16",
        "M10 10l-2 2l2 2",
    ))
    // SENT repeats this list exactly. The tiny ".55" arcs round the tip corners.
    IconName.PAPER_PLANE -> Glyph("paperPlane", STYLE_0, listOf(
        "M10 14l11 -11",
        "M21 3l-6.5 18a.55 .55 0 0 1 -1 0l-3.5 -7l-7 -3.5a.55 .55 0 0 1 0 -1l18 -6.5",
    ))
    IconName.PASSWORD -> Glyph("password", STYLE_0, listOf(
        "M5 13a2 2 0 0 1 2 -2h10a2 2 0 0 1 2 2v6a2 2 0 0 1 -2 2h-10a2 2 0 0 1 -2 -2v-6",
        "M11 16a1 1 0 1 0 2 0a1 1 0 0 0 -2 0",
        "M8 11v-4a4 4 0 1 1 8 0v4",
    ))
    // REPORT begins with these two strings and adds three bars.
    IconName.PASTE -> Glyph("paste", STYLE_0, listOf(
        "M9 5h-2a2 2 0 0 0 -2 2v12a2 2 0 0 0 2 2h10a2 2 0 0 0 2 -2v-12a2 2 0 0 0 -2 -2h-2",
        "M9 5a2 2 0 0 1 2 -2h2a2 2 0 0 1 2 2a2 2 0 0 1 -2 2h-2a2 2 0 0 1 -2 -2",
    ))
    // PLAYER_PAUSE is identical. Each bar is a rounded rectangle 4 wide and 14 tall, closed with
    // z.
    IconName.PAUSE -> Glyph("pause", STYLE_0, listOf(
        "M6 6a1 1 0 0 1 1 -1h2a1 1 0 0 1 1 1v12a1 1 0 0 1 -1 1h-2a1 1 0 0 1 -1 -1z",
        "M14 6a1 1 0 0 1 1 -1h2a1 1 0 0 1 1 1v12a1 1 0 0 1 -1 1h-2a1 1 0 0 1 -1 -1z",
    ))
    // After the outline closes with "v4" at (4,20), "M13.5 6.5l4 4" draws the band across the
    // pencil.
    IconName.PENCIL -> Glyph("pencil", STYLE_0, listOf(
        "M4 20h4l10.5-10.5a2.828 2.828 0 1 0-4-4L4 16v4M13.5 6.5l4 4",
    ))
    IconName.PERCENT -> Glyph("percent", STYLE_0, listOf(
        "M16 17a1 1 0 1 0 2 0a1 1 0 0 0 -2 0",
        "M6 7a1 1 0 1 0 2 0a1 1 0 0 0 -2 0",
        "M6 18l12 -12",
    ))
    // One closed outline ending in Z. "A16 16" is an absolute arc spanning from (18,21) to (3,6).
    IconName.PHONE -> Glyph("phone", STYLE_0, listOf(
        "M5 4h4l2 5-2.5 1.5a11 11 0 0 0 5 5L15 13l5 2v4a2 2 0 0 1-2 2A16 16 0 0 1 3 6a2 2 0 0 1 2-2Z",
    ))
    // An absolute outline with coordinates reaching 0.79 and 23.21, close to the edges of the
    // 24-unit viewport. It is not closed with Z.
    IconName.PHONE_DOWN -> Glyph("phoneDown", STYLE_0, listOf(
        "M19.79 16.85L22.63 14.01C23 13.64 23.21 13.13 23.21 12.6C23.21 12.07 23 11.56 22.63 11.18C19.69 8.59 15.92 7.15 12 7.15C8.09 7.15 4.31 8.59 1.38 11.18C1 11.56 0.79 12.07 0.79 12.6C0.79 13.13 1 13.64 1.38 14.01L4.21 16.85L9.17 14.72L8.46 11.89C10.76 11.11 13.25 11.11 15.54 11.89L14.83 14.72L19.79 16.85Z",
    ))
    IconName.PIN -> Glyph("pin", STYLE_0, listOf(
        "M15 4.5l-4 4l-4 1.5l-1.5 1.5l7 7l1.5 -1.5l1.5 -4l4 -4",
        "M9 15l-4.5 4.5",
        "M14.5 4l5.5 5.5",
    ))
    // PIN's outline broken into two pieces by m, with gaps where the slash "M3 3l18 18" passes.
    IconName.PIN_OFF -> Glyph("pinOff", STYLE_0, listOf(
        "M3 3l18 18",
        "M15 4.5l-3.249 3.249m-2.57 1.433l-2.181 .818l-1.5 1.5l7 7l1.5 -1.5l.82 -2.186m1.43 -2.563l3.25 -3.251",
        "M9 15l-4.5 4.5",
        "M14.5 4l5.5 5.5",
    ))
    IconName.PIPELINE -> Glyph("pipeline", STYLE_0, listOf(
        "M10 20a2 2 0 1 0 4 0a2 2 0 1 0 -4 0",
        "M10 20h-6",
        "M14 20h6",
        "M12 15l-2 -2h-3a1 1 0 0 1 -1 -1v-8a1 1 0 0 1 1 -1h10a1 1 0 0 1 1 1v8a1 1 0 0 1 -1 1h-3l-2 2",
    ))
    // Filled style. Three closed subpaths with absolute coordinates, using V and H for the
    // straight edges.
    IconName.PLANE -> Glyph("plane", STYLE_1, listOf(
        "M12.491454 6.419935C12.491454 5.905867 13.032569 5.571452 13.492374 5.801350L21.044385 9.577362C21.630072 9.870194 22.000000 10.468995 22.000000 11.123824V17.148097C22.000000 17.662156 21.459098 17.996530 20.999292 17.766662L16.753575 15.643697V11.123588C16.753575 10.468758 16.383647 9.869981 15.797960 9.577125L12.491454 7.923865V6.419935ZM2.000000 6.419705C2.000019 5.905651 2.541136 5.571225 3.000926 5.801119L7.245029 7.923172V12.444207C7.245029 13.098989 7.615027 13.697577 8.200643 13.990432L11.508546 15.644171V17.148097C11.508499 17.662108 10.967621 17.996293 10.507862 17.766449L2.955617 13.990432C2.369987 13.697577 2.000000 13.098989 2.000000 12.444207V6.419705ZM7.245029 6.419705C7.245052 5.905651 7.786167 5.571225 8.245949 5.801119L12.491454 7.923865V12.444443C12.491454 13.099249 12.861618 13.697837 13.447305 13.990669L16.753575 15.643697V17.148097C16.753528 17.662108 16.212649 17.996293 15.752891 17.766449L11.508546 15.644171V11.123588C11.508546 10.468758 11.138619 9.869981 10.552932 9.577125L7.245029 7.923172V6.419705Z",
    ))
    // PLAYER_PLAY is identical: a triangle (8,5.5), (8,18.5), (18,12), closed with Z.
    IconName.PLAY -> Glyph("play", STYLE_0, listOf(
        "M8 5.5v13l10-6.5-10-6.5Z",
    ))
    IconName.PLAYER_PAUSE -> Glyph("playerPause", STYLE_0, listOf(
        "M6 6a1 1 0 0 1 1 -1h2a1 1 0 0 1 1 1v12a1 1 0 0 1 -1 1h-2a1 1 0 0 1 -1 -1z",
        "M14 6a1 1 0 0 1 1 -1h2a1 1 0 0 1 1 1v12a1 1 0 0 1 -1 1h-2a1 1 0 0 1 -1 -1z",
    ))
    IconName.PLAYER_PLAY -> Glyph("playerPlay", STYLE_0, listOf(
        "M8 5.5v13l10-6.5-10-6.5Z",
    ))
    // Two rounded halves; each closes its shape with "l1.5 -1.5" or "l-1.5 1.5" rather than z.
    IconName.PLUG -> Glyph("plug", STYLE_0, listOf(
        "M7 12l5 5l-1.5 1.5a3.536 3.536 0 1 1 -5 -5l1.5 -1.5",
        "M17 12l-5 -5l1.5 -1.5a3.536 3.536 0 1 1 5 5l-1.5 1.5",
        "M3 21l2.5 -2.5",
        "M18.5 5.5l2.5 -2.5",
        "M10 11l-2 2",
        "M13 14l-2 2",
    ))
    IconName.PLUS -> Glyph("plus", STYLE_0, listOf(
        "M 12 4.995 V 19.005",
        "M 4.995 12 H 19.005",
    ))
    // An open arc from (7,6) to (17,6) of radius 7.75, leaving a gap at the top where the line
    // from (12,4) to (12,12) sits.
    IconName.POWER -> Glyph("power", STYLE_0, listOf(
        "M7 6a7.75 7.75 0 1 0 10 0",
        "M12 4l0 8",
    ))
    IconName.PRIORITY -> Glyph("priority", STYLE_0, listOf(
        "M7 11l5 -5l5 5",
        "M7 17l5 -5l5 5",
    ))
    // After Z the pen is at (15.6,8). The next M starts the shoulder arc, which has radius 7.5 and
    // a 15-unit span.
    IconName.PROFILE -> Glyph("profile", STYLE_0, listOf(
        "M15.6 8a3.6 3.6 0 1 1-7.2 0 3.6 3.6 0 0 1 7.2 0ZM4.5 20.5v-1.5a7.5 7.5 0 0 1 15 0v1.5",
    ))
    // Like BRANCH, but the right-hand circle is at (18,18), and an arrowhead at (11,6) points back
    // toward the left.
    IconName.PULL_REQUEST -> Glyph("pullRequest", STYLE_0, listOf(
        "M4 18a2 2 0 1 0 4 0a2 2 0 1 0 -4 0",
        "M4 6a2 2 0 1 0 4 0a2 2 0 1 0 -4 0",
        "M16 18a2 2 0 1 0 4 0a2 2 0 1 0 -4 0",
        "M6 8l0 8",
        "M11 6h5a2 2 0 0 1 2 2v8",
        "M14 9l-3 -3l3 -3",
    ))
    // Two identical shapes offset by 9 on the x axis; each ends with "c0 2.7-1.3 4.3-4 5".
    IconName.QUOTE -> Glyph("quote", STYLE_0, listOf(
        "M10 11H6a1 1 0 0 1-1-1V7a1 1 0 0 1 1-1h3a1 1 0 0 1 1 1v6c0 2.7-1.3 4.3-4 5M19 11h-4a1 1 0 0 1-1-1V7a1 1 0 0 1 1-1h3a1 1 0 0 1 1 1v6c0 2.7-1.3 4.3-4 5",
    ))
    IconName.READ -> Glyph("read", STYLE_0, listOf(
        "M 2.004 12 L 6.996 17.004",
        "M 6.996 12 L 12 17.004 L 21.996 6.996",
    ))
    IconName.RECORD -> Glyph("record", STYLE_0, listOf(
        "M3 12a9 9 0 1 0 18 0a9 9 0 1 0 -18 0",
    ))
    // UNDO mirrored: the arrowhead sits at the right end (19,10), and the loop curves back to the
    // left.
    IconName.REDO -> Glyph("redo", STYLE_0, listOf(
        "M15 14l4 -4l-4 -4",
        "M19 10h-11a4 4 0 1 0 0 8h1",
    ))
    // Each string is an arc with an arrowhead corner drawn after a relative m; the second is the
    // first turned halfway round.
    IconName.REFRESH -> Glyph("refresh", STYLE_0, listOf(
        "M20 11a8.1 8.1 0 0 0 -15.5 -2m-.5 -4v4h4",
        "M4 13a8.1 8.1 0 0 0 15.5 2m.5 4v-4h-4",
    ))
    // Two strings, each with a rounded corner and a relative-m arrowhead, pointing opposite ways.
    IconName.REPEAT -> Glyph("repeat", STYLE_0, listOf(
        "M4 12v-3a3 3 0 0 1 3 -3h13m-3 -3l3 3l-3 3",
        "M20 12v3a3 3 0 0 1 -3 3h-13m3 3l-3 -3l3 -3",
    ))
    // Same string as CORNER_UP_LEFT.
    IconName.REPLY -> Glyph("reply", STYLE_0, listOf(
        "M 18 18 V 12 C 18 11.205 17.685 10.44 17.115 9.885 C 16.56 9.315 15.795 9 15 9 H 4.995 M 9 13.005 L 4.995 9 L 9 4.995",
    ))
    IconName.REPORT -> Glyph("report", STYLE_0, listOf(
        "M9 5h-2a2 2 0 0 0 -2 2v12a2 2 0 0 0 2 2h10a2 2 0 0 0 2 -2v-12a2 2 0 0 0 -2 -2h-2",
        "M9 5a2 2 0 0 1 2 -2h2a2 2 0 0 1 2 2a2 2 0 0 1 -2 2h-2a2 2 0 0 1 -2 -2",
        "M9 17v-5",
        "M12 17v-1",
        "M15 17v-3",
    ))
    IconName.REPOSITORY -> Glyph("repository", STYLE_0, listOf(
        "M3 19a9 9 0 0 1 9 0a9 9 0 0 1 9 0",
        "M3 6a9 9 0 0 1 9 0a9 9 0 0 1 9 0",
        "M3 6l0 13",
        "M12 6l0 13",
        "M21 6l0 13",
    ))
    // The last string is a radius-1 circle centred on (15,9).
    IconName.ROCKET -> Glyph("rocket", STYLE_0, listOf(
        "M4 13a8 8 0 0 1 7 7a6 6 0 0 0 3 -5a9 9 0 0 0 6 -8a3 3 0 0 0 -3 -3a9 9 0 0 0 -8 6a6 6 0 0 0 -5 3",
        "M7 14a6 6 0 0 0 -3 6a6 6 0 0 0 6 -3",
        "M14 9a1 1 0 1 0 2 0a1 1 0 1 0 -2 0",
    ))
    // One arc from (19.95,11) to (19.45,15), with a corner mark from (19.95,20) to (14.95,15).
    IconName.ROTATE -> Glyph("rotate", STYLE_0, listOf(
        "M19.95 11a8 8 0 1 0 -.5 4m.5 5v-5h-5",
    ))
    // SCENARIOS has this same list. The second circle is written as a vertical pair of arcs around
    // (19,5).
    IconName.SCENARIO -> Glyph("scenario", STYLE_0, listOf(
        "M3 19a2 2 0 1 0 4 0a2 2 0 0 0 -4 0",
        "M19 7a2 2 0 1 0 0 -4a2 2 0 0 0 0 4",
        "M11 19h5.5a3.5 3.5 0 0 0 0 -7h-8a3.5 3.5 0 0 1 0 -7h4.5",
    ))
    IconName.SCENARIOS -> Glyph("scenarios", STYLE_0, listOf(
        "M3 19a2 2 0 1 0 4 0a2 2 0 0 0 -4 0",
        "M19 7a2 2 0 1 0 0 -4a2 2 0 0 0 0 4",
        "M11 19h5.5a3.5 3.5 0 0 0 0 -7h-8a3.5 3.5 0 0 1 0 -7h4.5",
    ))
    // The screen outline stops at (13,4), leaving the top right open for the arrow from (16,9) to
    // (21,4).
    IconName.SCREEN_SHARE -> Glyph("screenShare", STYLE_0, listOf(
        "M21 12v3a1 1 0 0 1 -1 1h-16a1 1 0 0 1 -1 -1v-10a1 1 0 0 1 1 -1h9",
        "M7 20l10 0",
        "M9 16l0 4",
        "M15 16l0 4",
        "M17 4h4v4",
        "M16 9l5 -5",
    ))
    // The lens is two arcs of radius 6.5 around (10.5,10.5). "m-1.4 4.6" then moves from (17,10.5)
    // to (15.6,15.1) to start the handle.
    IconName.SEARCH -> Glyph("search", STYLE_0, listOf(
        "M17 10.5a6.5 6.5 0 1 1-13 0 6.5 6.5 0 0 1 13 0Zm-1.4 4.6L20 19.5",
    ))
    IconName.SEARCH_OFF -> Glyph("searchOff", STYLE_0, listOf(
        "M3 10a7 7 0 1 0 14 0a7 7 0 1 0 -14 0",
        "M21 21l-6 -6",
        "M8 8l4 4",
        "M12 8l-4 4",
    ))
    // Same string as ARROW_UP.
    IconName.SEND -> Glyph("send", STYLE_0, listOf(
        "M12 19V5.5M5.5 12 12 5.5 18.5 12",
    ))
    // Same path as ARROW_UP and SEND. Its name string is "send-code", hyphenated, unlike the
    // camelCase names elsewhere, and it is passed to ImageVector.Builder as the vector's name.
    IconName.SEND_CODE -> Glyph("send-code", STYLE_0, listOf(
        "M12 19V5.5M5.5 12 12 5.5 18.5 12",
    ))
    // Same list as PAPER_PLANE.
    IconName.SENT -> Glyph("sent", STYLE_0, listOf(
        "M10 14l11 -11",
        "M21 3l-6.5 18a.55 .55 0 0 1 -1 0l-3.5 -7l-7 -3.5a.55 .55 0 0 1 0 -1l18 -6.5",
    ))
    // The two units stack from y 4 to 12 and 12 to 20, each with a dot at x 7.
    IconName.SERVER -> Glyph("server", STYLE_0, listOf(
        "M3 7a3 3 0 0 1 3 -3h12a3 3 0 0 1 3 3v2a3 3 0 0 1 -3 3h-12a3 3 0 0 1 -3 -3v-2",
        "M3 15a3 3 0 0 1 3 -3h12a3 3 0 0 1 3 3v2a3 3 0 0 1 -3 3h-12a3 3 0 0 1 -3 -3l0 -2",
        "M7 8l0 .01",
        "M7 16l0 .01",
    ))
    // The gear outline and its centre circle are both absolute cubic chains closed with Z. The
    // circle has radius 3 at (12,12).
    IconName.SETTINGS -> Glyph("settings", STYLE_0, listOf(
        "M 10.32 4.32 C 10.752 2.556 13.248 2.556 13.68 4.32 C 13.74 4.584 13.86 4.824 14.04 5.028 C 14.22 5.244 14.436 5.4 14.688 5.508 C 14.94 5.604 15.216 5.652 15.48 5.628 C 15.756 5.604 16.02 5.52 16.248 5.388 C 17.796 4.44 19.56 6.204 18.624 7.752 C 18.48 7.98 18.396 8.244 18.372 8.52 C 18.348 8.784 18.396 9.06 18.492 9.312 C 18.6 9.564 18.768 9.78 18.972 9.96 C 19.176 10.14 19.416 10.26 19.68 10.32 C 21.444 10.752 21.444 13.248 19.68 13.68 C 19.416 13.74 19.176 13.86 18.972 14.04 C 18.756 14.22 18.6 14.436 18.492 14.688 C 18.396 14.94 18.348 15.216 18.372 15.48 C 18.396 15.756 18.48 16.02 18.612 16.248 C 19.56 17.796 17.796 19.56 16.248 18.624 C 16.02 18.48 15.756 18.396 15.48 18.372 C 15.216 18.348 14.94 18.396 14.688 18.492 C 14.436 18.6 14.22 18.768 14.04 18.972 C 13.86 19.176 13.74 19.416 13.68 19.68 C 13.248 21.444 10.752 21.444 10.32 19.68 C 10.26 19.416 10.14 19.176 9.96 18.972 C 9.78 18.756 9.564 18.6 9.312 18.492 C 9.06 18.396 8.784 18.348 8.52 18.372 C 8.244 18.396 7.98 18.48 7.752 18.612 C 6.204 19.56 4.44 17.796 5.388 16.248 C 5.52 16.02 5.604 15.756 5.628 15.48 C 5.652 15.216 5.604 14.94 5.508 14.688 C 5.4 14.436 5.232 14.22 5.028 14.04 C 4.824 13.86 4.584 13.74 4.32 13.68 C 2.556 13.248 2.556 10.752 4.32 10.32 C 4.584 10.26 4.824 10.14 5.028 9.96 C 5.244 9.78 5.4 9.564 5.508 9.312 C 5.604 9.06 5.652 8.784 5.628 8.52 C 5.604 8.244 5.52 7.98 5.388 7.752 C 4.44 6.204 6.204 4.44 7.752 5.388 C 8.748 5.988 10.044 5.448 10.32 4.32 Z",
        "M 9 12 C 9 12.792 9.312 13.56 9.876 14.124 C 10.44 14.688 11.208 15 12 15 C 12.792 15 13.56 14.688 14.124 14.124 C 14.688 13.56 15 12.792 15 12 C 15 11.208 14.688 10.44 14.124 9.876 C 13.56 9.312 12.792 9 12 9 C 11.208 9 10.44 9.312 9.876 9.876 C 9.312 10.44 9 11.208 9 12 Z",
    ))
    // Three radius-3 circles, each closed with Z, centred on (18,5), (6,12) and (18,19), plus two
    // connectors starting at x 8.6.
    IconName.SHARE -> Glyph("share", STYLE_0, listOf(
        "M18 8a3 3 0 1 0 0-6 3 3 0 0 0 0 6ZM6 9a3 3 0 1 0 0 6 3 3 0 0 0 0-6Zm12 7a3 3 0 1 0 0 6 3 3 0 0 0 0-6ZM8.6 10.5l6.8-4M8.6 13.5l6.8 4",
    ))
    IconName.SHIELD -> Glyph("shield", STYLE_0, listOf(
        "M12 3a12 12 0 0 0 8.5 3a12 12 0 0 1 -8.5 15a12 12 0 0 1 -8.5 -15a12 12 0 0 0 8.5 -3",
    ))
    // SHIELD's outline, cut off at (20.41,13.06) to make room for the check mark at the bottom
    // right.
    IconName.SHIELD_CHECK -> Glyph("shieldCheck", STYLE_0, listOf(
        "M11.46 20.846a12 12 0 0 1 -7.96 -14.846a12 12 0 0 0 8.5 -3a12 12 0 0 0 8.5 3a12 12 0 0 1 -.09 7.06",
        "M15 19l2 2l4 -4",
    ))
    IconName.SIDEBAR -> Glyph("sidebar", STYLE_0, listOf(
        "M4 6a2 2 0 0 1 2 -2h12a2 2 0 0 1 2 2v12a2 2 0 0 1 -2 2h-12a2 2 0 0 1 -2 -2l0 -12",
        "M9 4l0 16",
    ))
    IconName.SITE -> Glyph("site", STYLE_0, listOf(
        "M12 3C7.03 3 3 7.03 3 12C3 16.97 7.03 21 12 21C16.97 21 21 16.97 21 12C21 7.03 16.97 3 12 3Z",
        "M12 3C14.5 5.4 15.9 8.6 15.9 12C15.9 15.4 14.5 18.6 12 21",
        "M12 3C9.5 5.4 8.1 8.6 8.1 12C8.1 15.4 9.5 18.6 12 21",
        "M3.4 12H20.6",
    ))
    // Same outline as BOLT, drawn as outline only.
    IconName.SKILLS -> Glyph("skills", STYLE_0, listOf(
        "M13 3l0 7l6 0l-8 11l0 -7l-6 0l8 -11",
    ))
    // The eyes are 0.01-long segments at (9,10) and (15,10); the mouth is a radius-3.5 arc from x
    // 9.5 to 14.5.
    IconName.SMILE -> Glyph("smile", STYLE_0, listOf(
        "M3 12a9 9 0 1 0 18 0a9 9 0 1 0 -18 0",
        "M9 10l.01 0",
        "M15 10l.01 0",
        "M9.5 15a3.5 3.5 0 0 0 5 0",
    ))
    // Three lines of length 9, 7 and 7, plus an arrow shaft from y 6 to 18 at x 18 with its head
    // at the bottom.
    IconName.SORT -> Glyph("sort", STYLE_0, listOf(
        "M4 6l9 0",
        "M4 12l7 0",
        "M4 18l7 0",
        "M15 15l3 3l3 -3",
        "M18 6l0 12",
    ))
    // One string with three four-point shapes. Each "m" after a shape moves relative to that
    // shape's end point.
    IconName.SPARKLES -> Glyph("sparkles", STYLE_0, listOf(
        "M16 18a2 2 0 0 1 2 2a2 2 0 0 1 2 -2a2 2 0 0 1 -2 -2a2 2 0 0 1 -2 2m0 -12a2 2 0 0 1 2 2a2 2 0 0 1 2 -2a2 2 0 0 1 -2 -2a2 2 0 0 1 -2 2m-7 12a6 6 0 0 1 6 -6a6 6 0 0 1 -6 -6a6 6 0 0 1 -6 6a6 6 0 0 1 6 6",
    ))
    IconName.SPEAKER -> Glyph("speaker", STYLE_0, listOf(
        "M15 8a5 5 0 0 1 0 8",
        "M17.7 5a9 9 0 0 1 0 14",
        "M6 15h-2a1 1 0 0 1 -1 -1v-4a1 1 0 0 1 1 -1h2l3.5 -4.5a.8 .8 0 0 1 1.5 .5v14a.8 .8 0 0 1 -1.5 .5l-3.5 -4.5",
    ))
    // VOLUME_OFF repeats this list. The X is drawn with one relative move, "m0 -4".
    IconName.SPEAKER_OFF -> Glyph("speakerOff", STYLE_0, listOf(
        "M6 15h-2a1 1 0 0 1 -1 -1v-4a1 1 0 0 1 1 -1h2l3.5 -4.5a.8 .8 0 0 1 1.5 .5v14a.8 .8 0 0 1 -1.5 .5l-3.5 -4.5",
        "M16 10l4 4m0 -4l-4 4",
    ))
    // Same string as FAVORITE.
    IconName.STAR -> Glyph("star", STYLE_0, listOf(
        "M12 17.75l-6.172 3.245l1.179 -6.873l-5 -4.867l6.9 -1l3.086 -6.253l3.086 6.253l6.9 1l-5 4.867l1.179 6.873l-6.158 -3.245",
    ))
    // Two arcs of radius 9 with a gap between them, where the slash "M3 3l18 18" runs through.
    IconName.STATUS_BLOCKED -> Glyph("statusBlocked", STYLE_0, listOf(
        "M20.042 16.045a9 9 0 0 0 -12.087 -12.087m-2.318 1.677a9 9 0 1 0 12.725 12.73",
        "M3 3l18 18",
    ))
    // The circle idiom cut by a vertical line at x 12, with three diagonals that start on that
    // line and run to the right.
    IconName.STATUS_IN_PROGRESS -> Glyph("statusInProgress", STYLE_0, listOf(
        "M3 12a9 9 0 1 0 18 0a9 9 0 1 0 -18 0",
        "M12 3v18",
        "M12 14l7 -7",
        "M12 19l8.5 -8.5",
        "M12 9l4.5 -4.5",
    ))
    // Square from 5 to 19 with radius-2 corners, returned to its start with "l0 -10".
    IconName.STOP -> Glyph("stop", STYLE_0, listOf(
        "M5 7a2 2 0 0 1 2 -2h10a2 2 0 0 1 2 2v10a2 2 0 0 1 -2 2h-10a2 2 0 0 1 -2 -2l0 -10",
    ))
    // Same string as FILES and FOLDER.
    IconName.STORAGE -> Glyph("storage", STYLE_0, listOf(
        "M 9 3.996 H 5.004 C 4.464 3.996 3.96 4.212 3.588 4.584 C 3.216 4.956 3 5.472 3 6 V 17.004 C 3 17.532 3.216 18.036 3.588 18.42 C 3.96 18.792 4.464 18.996 5.004 18.996 H 18.996 C 19.536 18.996 20.04 18.792 20.412 18.42 C 20.784 18.036 21 17.532 21 17.004 V 9 C 21 8.472 20.784 7.956 20.412 7.584 C 20.04 7.212 19.536 6.996 18.996 6.996 H 12 L 9 3.996 Z",
    ))
    IconName.STUDIO -> Glyph("studio", STYLE_0, listOf(
        "M4 5.5h16v13H4v-13Zm2.6 9.2 3.5-4 2.6 3 2.2-2.3 3 3.3M9.2 9.3h.01",
    ))
    // The ray string draws eight short ticks, each after a relative m, around the radius-4 centre
    // circle.
    IconName.SUN -> Glyph("sun", STYLE_0, listOf(
        "M8 12a4 4 0 1 0 8 0a4 4 0 1 0 -8 0",
        "M3 12h1m8 -9v1m8 8h1m-9 8v1m-6.4 -15.4l.7 .7m12.1 -.7l-.7 .7m0 11.4l.7 .7m-12.1 -.7l-.7 .7",
    ))
    // The hole is a radius-1 circle at (7.5,7.5). The tag body ends with an arc back to (3,6).
    IconName.TAG -> Glyph("tag", STYLE_0, listOf(
        "M6.5 7.5a1 1 0 1 0 2 0a1 1 0 1 0 -2 0",
        "M3 6v5.172a2 2 0 0 0 .586 1.414l7.71 7.71a2.41 2.41 0 0 0 3.408 0l5.592 -5.592a2.41 2.41 0 0 0 0 -3.408l-7.71 -7.71a2 2 0 0 0 -1.414 -.586h-5.172a3 3 0 0 0 -3 3",
    ))
    // Same list as DETECT.
    IconName.TARGET -> Glyph("target", STYLE_0, listOf(
        "M3 12a9 9 0 1 0 18 0a9 9 0 0 0 -18 0",
        "M3 12h18",
        "M12 3a15 15 0 0 1 0 18",
        "M12 3a15 15 0 0 0 0 18",
    ))
    // Only the circle idiom, the same as RECORD.
    IconName.TASK_CIRCLE -> Glyph("taskCircle", STYLE_0, listOf(
        "M3 12a9 9 0 1 0 18 0a9 9 0 1 0 -18 0",
    ))
    IconName.TASK_DONE -> Glyph("taskDone", STYLE_0, listOf(
        "M3 12a9 9 0 1 0 18 0a9 9 0 1 0 -18 0",
        "M9 12l2 2l4 -4",
    ))
    // Same list as LIST_CHECKS.
    IconName.TASKS -> Glyph("tasks", STYLE_0, listOf(
        "M 3.504 5.496 L 5.004 6.996 L 7.5 4.5",
        "M 3.504 11.496 L 5.004 12.996 L 7.5 10.5",
        "M 3.504 17.496 L 5.004 18.996 L 7.5 16.5",
        "M 11.004 6 H 20.004",
        "M 11.004 12 H 20.004",
        "M 11.004 18 H 20.004",
    ))
    // Filled style. Arc commands repeat implicitly, as in "10 10 0 0 0 10 -10" after a lowercase
    // a, and the string has two closed subpaths.
    IconName.TELEGRAM -> Glyph("telegram", STYLE_1, listOf(
        "M 11.953333 2 A 10 10 0 0 0 2 12 a 10 10 0 0 0 10 10 10 10 0 0 0 10 -10 A 10 10 0 0 0 12 2 a 10 10 0 0 0 -0.046667 0 z m 4.135 6.02 c 0.083333 -0.001667 0.2675 0.019167 0.3875 0.116667 a 0.421667 0.421667 0 0 1 0.1425 0.270833 c 0.013333 0.0775 0.03 0.255 0.016667 0.393333 -0.15 1.581667 -0.801667 5.418333 -1.133333 7.189167 -0.14 0.75 -0.415833 1.000833 -0.683333 1.025 -0.58 0.054167 -1.020833 -0.383333 -1.583333 -0.751667 -0.88 -0.5775 -1.3775 -0.936667 -2.231667 -1.5 -0.9875 -0.65 -0.3475 -1.008333 0.215 -1.591667 0.1475 -0.153333 2.705833 -2.480833 2.755833 -2.691667 0.005833 -0.026667 0.011667 -0.125 -0.046667 -0.176667 s -0.145 -0.034167 -0.2075 -0.02 c -0.088333 0.02 -1.494167 0.95 -4.2175 2.7875 -0.4 0.275 -0.760833 0.408333 -1.085 0.4 -0.356667 -0.006667 -1.043333 -0.200833 -1.554167 -0.366667 -0.626667 -0.204167 -1.124167 -0.311667 -1.080833 -0.6575 0.0225 -0.18 0.270833 -0.364167 0.744167 -0.5525 2.915 -1.27 4.858333 -2.1075 5.831667 -2.511667 2.776667 -1.155 3.354167 -1.355833 3.73 -1.3625 z",
    ))
    // A single open polyline that ends at (14,17).
    IconName.TELEGRAM_OUTLINE -> Glyph("telegramOutline", STYLE_0, listOf(
        "M15 10l-4 4l6 6l4 -16l-18 7l4 2l2 6l3 -4",
    ))
    // A header bar, a tall box on the left from y 12 to 20, and three lines at y 12, 16 and 20.
    IconName.TEMPLATE -> Glyph("template", STYLE_0, listOf(
        "M4 5a1 1 0 0 1 1 -1h14a1 1 0 0 1 1 1v2a1 1 0 0 1 -1 1h-14a1 1 0 0 1 -1 -1l0 -2",
        "M4 13a1 1 0 0 1 1 -1h4a1 1 0 0 1 1 1v6a1 1 0 0 1 -1 1h-4a1 1 0 0 1 -1 -1l0 -6",
        "M14 12l6 0",
        "M14 16l6 0",
        "M14 20l6 0",
    ))
    // Prompt polyline from (8,9) through (11,12) to (8,15), a cursor line from x 13 to 16, and the
    // frame closed by "l0 -12".
    IconName.TERMINAL -> Glyph("terminal", STYLE_0, listOf(
        "M8 9l3 3l-3 3",
        "M13 15l3 0",
        "M3 6a2 2 0 0 1 2 -2h14a2 2 0 0 1 2 2v12a2 2 0 0 1 -2 2h-14a2 2 0 0 1 -2 -2l0 -12",
    ))
    // Two letters: the large one spans x 3 to 16 and the small one x 15 to 21.
    IconName.TEXT_SIZE -> Glyph("textSize", STYLE_0, listOf(
        "M3 7v-2h13v2",
        "M10 5v14",
        "M12 19h-4",
        "M15 13v-1h6v1",
        "M18 12v7",
        "M17 19h2",
    ))
    // Circle with the large-arc 0 spelling, plus a half disc from (12,3) to (12,21) closed with Z.
    IconName.THEME -> Glyph("theme", STYLE_0, listOf(
        "M3 12a9 9 0 1 0 18 0a9 9 0 0 0 -18 0",
        "M12 3a9 9 0 0 0 0 18Z",
    ))
    // The bulb arc has radius 4 and the tube a width of 4; the tube returns to (10,13.5) by
    // "v8.5".
    IconName.THERMOMETER -> Glyph("thermometer", STYLE_0, listOf(
        "M10 13.5a4 4 0 1 0 4 0v-8.5a2 2 0 0 0 -4 0v8.5",
        "M10 9l4 0",
    ))
    // One open outline with a radius-2 by 3 elliptical arc at the lower right.
    IconName.THUMBS_UP -> Glyph("thumbsUp", STYLE_0, listOf(
        "M7 11v8a1 1 0 0 1 -1 1h-2a1 1 0 0 1 -1 -1v-7a1 1 0 0 1 1 -1h3a4 4 0 0 0 4 -4v-1a2 2 0 0 1 4 0v5h3a2 2 0 0 1 2 2l-1 5a2 3 0 0 1 -2 2h-7a3 3 0 0 1 -3 -3",
    ))
    // Same list as CLOCK.
    IconName.TIME -> Glyph("time", STYLE_0, listOf(
        "M3 12a9 9 0 1 0 18 0a9 9 0 0 0 -18 0",
        "M12 7v5l3 3",
    ))
    // The dial is a radius-7 circle centred on (12,13), closed with z. The top bar runs from x 14
    // to 10 at y 3.
    IconName.TIMER -> Glyph("timer", STYLE_0, listOf(
        "M5 13a7 7 0 1 0 14 0a7 7 0 0 0 -14 0z",
        "M14.5 10.5l-2.5 2.5",
        "M17 8l1 -1",
        "M14 3h-4",
    ))
    // Same list as GLOBE.
    IconName.TIMEZONE -> Glyph("timezone", STYLE_0, listOf(
        "M12 3C7.03 3 3 7.03 3 12C3 16.97 7.03 21 12 21C16.97 21 21 16.97 21 12C21 7.03 16.97 3 12 3Z",
        "M12 3C14.5 5.4 15.9 8.6 15.9 12C15.9 15.4 14.5 18.6 12 21",
        "M12 3C9.5 5.4 8.1 8.6 8.1 12C8.1 15.4 9.5 18.6 12 21",
        "M3.4 12H20.6",
    ))
    // One open path that ends with "l3.5 3.5", back at (7,10).
    IconName.TOOLS -> Glyph("tools", STYLE_0, listOf(
        "M7 10h3v-3l-3.5 -3.5a6 6 0 0 1 8 8l6 6a2 2 0 0 1 -3 3l-6 -6a6 6 0 0 1 -8 -8l3.5 3.5",
    ))
    // Same string as DELETE.
    IconName.TRASH -> Glyph("trash", STYLE_0, listOf(
        "M4 7h16M10 11v6M14 11v6M5 7l1 12a2 2 0 0 0 2 2h8a2 2 0 0 0 2-2l1-12M9 7V4a1 1 0 0 1 1-1h4a1 1 0 0 1 1 1v3",
    ))
    // The arrowhead at the left starts from (9,14). The loop is a radius-4 arc from (16,10) to
    // (16,18).
    IconName.UNDO -> Glyph("undo", STYLE_0, listOf(
        "M9 14l-4 -4l4 -4",
        "M5 10h11a4 4 0 1 1 0 8h-1",
    ))
    // Two link curves with short gaps, plus four small marks near the corners at (17,22), (22,17),
    // (2,7) and (7,2).
    IconName.UNLINK -> Glyph("unlink", STYLE_0, listOf(
        "M17 22v-2",
        "M9 15l6 -6",
        "M11 6l.463 -.536a5 5 0 0 1 7.071 7.072l-.534 .464",
        "M13 18l-.397 .534a5.068 5.068 0 0 1 -7.127 0a4.972 4.972 0 0 1 0 -7.071l.524 -.463",
        "M20 17h2",
        "M2 7h2",
        "M7 2v2",
    ))
    // LOCK's body and keyhole, with a shackle that rises from (8,11) and ends at (16,6), so it
    // stays open on the right.
    IconName.UNLOCK -> Glyph("unlock", STYLE_0, listOf(
        "M5 13a2 2 0 0 1 2 -2h10a2 2 0 0 1 2 2v6a2 2 0 0 1 -2 2h-10a2 2 0 0 1 -2 -2l0 -6",
        "M11 16a1 1 0 1 0 2 0a1 1 0 1 0 -2 0",
        "M8 11v-5a4 4 0 0 1 8 0",
    ))
    // A radius-1 dot inside the radius-9 circle, both centred on (12,12).
    IconName.UNREAD -> Glyph("unread", STYLE_0, listOf(
        "M11 12a1 1 0 1 0 2 0a1 1 0 1 0 -2 0",
        "M3 12a9 9 0 1 0 18 0a9 9 0 1 0 -18 0",
    ))
    // Tray, arrowhead at (12,4), and a shaft from y 4 to 16.
    IconName.UPLOAD -> Glyph("upload", STYLE_0, listOf(
        "M4 17v2a2 2 0 0 0 2 2h12a2 2 0 0 0 2 -2v-2",
        "M7 9l5 -5l5 5",
        "M12 4l0 12",
    ))
    // AGENT's six strings again.
    IconName.USER_BOT -> Glyph("userBot", STYLE_0, listOf(
        "M6 5.5a3 3 0 0 1 3 -3h6a3 3 0 0 1 3 3v4a3 3 0 0 1 -3 3h-6a3 3 0 0 1 -3 -3z",
        "M5 21v-2a4 4 0 0 1 4 -4h6a4 4 0 0 1 4 4v2",
        "M4.5 7.5h1.5",
        "M18 7.5h1.5",
        "M10 5.75v3.5",
        "M14 5.75v3.5",
    ))
    // Head circle of radius 4 at (12,7), shoulder curve from (6,21) to (14,15), and the plus
    // centred on (19,19).
    IconName.USER_PLUS -> Glyph("userPlus", STYLE_0, listOf(
        "M8 7a4 4 0 1 0 8 0a4 4 0 0 0 -8 0",
        "M16 19h6",
        "M19 16v6",
        "M6 21v-2a4 4 0 0 1 4 -4h4",
    ))
    // Same as CONTACTS and GROUP.
    IconName.USERS -> Glyph("users", STYLE_0, listOf(
        "M5 7a4 4 0 1 0 8 0a4 4 0 1 0 -8 0",
        "M3 21v-2a4 4 0 0 1 4 -4h4a4 4 0 0 1 4 4v2",
        "M16 3.13a4 4 0 0 1 0 7.75",
        "M21 21v-2a4 4 0 0 0 -3 -3.85",
    ))
    // Same string as FILE_VIDEO.
    IconName.VIDEO -> Glyph("video", STYLE_0, listOf(
        "M3.5 6.5h11v11h-11v-11Zm11 4 6-3.5v10l-6-3.5",
    ))
    IconName.VIDEO_CAMERA -> Glyph("videoCamera", STYLE_0, listOf(
        "M15 10l4.553 -2.276a1 1 0 0 1 1.447 .894v6.764a1 1 0 0 1 -1.447 .894l-4.553 -2.276v-4",
        "M3 8a2 2 0 0 1 2 -2h8a2 2 0 0 1 2 2v8a2 2 0 0 1 -2 2h-8a2 2 0 0 1 -2 -2l0 -8",
    ))
    // The slash first, then the lens and body outlines, each broken with a relative m where the
    // slash passes.
    IconName.VIDEO_CAMERA_OFF -> Glyph("videoCameraOff", STYLE_0, listOf(
        "M3 3l18 18",
        "M15 11v-1l4.553 -2.276a1 1 0 0 1 1.447 .894v6.764a1 1 0 0 1 -.675 .946",
        "M10 6h3a2 2 0 0 1 2 2v3m0 4v1a2 2 0 0 1 -2 2h-8a2 2 0 0 1 -2 -2v-8a2 2 0 0 1 2 -2h1",
    ))
    // Same list as SPEAKER_OFF.
    IconName.VOLUME_OFF -> Glyph("volumeOff", STYLE_0, listOf(
        "M6 15h-2a1 1 0 0 1 -1 -1v-4a1 1 0 0 1 1 -1h2l3.5 -4.5a.8 .8 0 0 1 1.5 .5v14a.8 .8 0 0 1 -1.5 .5l-3.5 -4.5",
        "M16 10l4 4m0 -4l-4 4",
    ))
    // The outline is broken at (19,12) to (19,16) by "m0 4", where the second string draws the
    // clasp from x 16 to 20.
    IconName.WALLET -> Glyph("wallet", STYLE_0, listOf(
        "M17 8v-3a1 1 0 0 0 -1 -1h-10a2 2 0 0 0 0 4h12a1 1 0 0 1 1 1v3m0 4v3a1 1 0 0 1 -1 1h-12a2 2 0 0 1 -2 -2v-12",
        "M20 12v4h-4a2 2 0 0 1 0 -4h4",
    ))
    // A diagonal bar outline that ends back at (6,21), plus two four-point sparkles centred on
    // (9,5) and (19,15).
    IconName.WAND -> Glyph("wand", STYLE_0, listOf(
        "M6 21l15 -15l-3 -3l-15 15l3 3",
        "M15 6l3 3",
        "M9 3a2 2 0 0 0 2 2a2 2 0 0 0 -2 2a2 2 0 0 0 -2 -2a2 2 0 0 0 2 -2",
        "M19 13a2 2 0 0 0 2 2a2 2 0 0 0 -2 2a2 2 0 0 0 -2 -2a2 2 0 0 0 2 -2",
    ))
    // Rounded face from 6 to 18, with straps rising from y 6 to 3 and falling from 18 to 21.
    IconName.WATCH -> Glyph("watch", STYLE_0, listOf(
        "M6 9a3 3 0 0 1 3 -3h6a3 3 0 0 1 3 3v6a3 3 0 0 1 -3 3h-6a3 3 0 0 1 -3 -3v-6",
        "M9 18v3h6v-3",
        "M9 6v-3h6v3",
    ))
    // Seven vertical bars at x 3 to 21 in steps of 3, all centred on y 12, with heights 6, 14, 8,
    // 18, 10, 14 and 6.
    IconName.WAVEFORM -> Glyph("waveform", STYLE_0, listOf(
        "M3 9v6M6 5v14M9 8v8M12 3v18M15 7v10M18 5v14M21 9v6",
    ))
    // Outline that ends at (3,21) after "l-5.05 .9". The second string is a small shape of
    // radius-0.5 arcs.
    IconName.WHATSAPP -> Glyph("whatsapp", STYLE_0, listOf(
        "M3 21l1.65 -3.8a9 9 0 1 1 3.4 2.9l-5.05 .9",
        "M9 10a.5 .5 0 0 0 1 0v-1a.5 .5 0 0 0 -1 0v1a5 5 0 0 0 5 5h1a.5 .5 0 0 0 0 -1h-1a.5 .5 0 0 0 0 1",
    ))
    // The partial circle runs from (21,12) round to (12,21). The small radius-3 circle centred on
    // (18,18) has a handle from (20.2,20.2) to (22,22).
    IconName.WORLD_SEARCH -> Glyph("worldSearch", STYLE_0, listOf(
        "M21 12a9 9 0 1 0 -9 9",
        "M3.6 9h16.8",
        "M3.6 15h7.9",
        "M11.5 3a17 17 0 0 0 0 18",
        "M12.5 3a16.984 16.984 0 0 1 2.574 8.62",
        "M15 18a3 3 0 1 0 6 0a3 3 0 1 0 -6 0",
        "M20.2 20.2l1.8 1.8",
    ))
    // Radius-7 circle at (10,10) with a plus inside from 7 to 13, and a handle from (21,21) to
    // (15,15).
    IconName.ZOOM_IN -> Glyph("zoomIn", STYLE_0, listOf(
        "M3 10a7 7 0 1 0 14 0a7 7 0 1 0 -14 0",
        "M7 10l6 0",
        "M10 7l0 6",
        "M21 21l-6 -6",
    ))
    // ZOOM_IN without the vertical stroke "M10 7l0 6".
    IconName.ZOOM_OUT -> Glyph("zoomOut", STYLE_0, listOf(
        "M3 10a7 7 0 1 0 14 0a7 7 0 1 0 -14 0",
        "M7 10l6 0",
        "M21 21l-6 -6",
    ))
}

/** Builds the glyph's paths, with stroke widths set for drawing at [size]. */
private fun build(glyph: Glyph, size: Dp): ImageVector = ImageVector.Builder(
    name = glyph.name,
    defaultWidth = glyph.style.width.dp,
    defaultHeight = glyph.style.height.dp,
    viewportWidth = glyph.style.width,
    viewportHeight = glyph.style.height,
).apply {
    // The stroke width is in viewport units. Example: at 16.dp it is 1.4 × 24 / 16 = 2.1 units,
    // and the 24-unit viewport drawn at 16dp shows that as 2.1 × 16/24 = 1.4dp; at 48.dp it is 0.7
    // units. The builder's default size is the style's 24 by 24 dp whatever the size, so the line
    // matches iconStroke only when the vector is drawn at [size]. A null stroke gives 0. Float
    // division by a zero size yields Infinity and does not throw.
    val weight = if (glyph.style.stroke == null) 0f
    else iconStroke.value * glyph.style.width / size.value
    // One path per string, in list order, so later strings draw over earlier ones. Every path
    // shares the glyph's single fill, stroke, width, cap and join, so a Glyph cannot style its
    // paths differently.
    for (data in glyph.paths) {
        // Strings are parsed here on each cache miss, so an icon requested at three sizes has its
        // path data parsed three times.
        addPath(
            pathData = addPathNodes(data),
            fill = glyph.style.fill,
            stroke = glyph.style.stroke,
            strokeLineWidth = weight,
            strokeLineCap = glyph.style.cap,
            strokeLineJoin = glyph.style.join,
        )
    }
}.build()
