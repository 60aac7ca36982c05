/*
 * Draws text that rolls vertically when its value changes. A remembered Roll holds the state
 * shared between composition, the effect and the draw modifier. When Roll reports a change, the
 * effect animates step from 0 to 1 and then clears from. While from is set, the modifier draws the
 * old text and the new content sliding together inside a clip. rises turns two readings into
 * numbers and compares them.
 */
package life.lifeos.core.designsystem

import androidx.compose.animation.core.animate
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

// Text that rolls when its value changes: the previous reading slides out
// while the new one slides in from the other side, following Roll's
// direction. Still text and reduced motion are passed to Roll as quiet.
@Composable
fun RollingText(
    text: AnnotatedString,
    style: TextStyle,
    modifier: Modifier = Modifier,
    value: Any? = text,
    still: Boolean = false,
    alignEnd: Boolean = false,
) {
    val quiet = still || reduceMotion()
    val roll = remember { Roll(value, text, quiet) }
    val measurer = rememberTextMeasurer()
    // begin runs during composition whenever changes is true. The effect below is keyed on turn as
    // read after that, so it relaunches only when turn differs.
    if (roll.changes(value, quiet)) roll.begin(value, text)
    val turn = roll.turn
    LaunchedEffect(turn) {
        // With no previous text there is nothing to slide out, so no animation runs.
        if (roll.from == null) return@LaunchedEffect
        animate(0f, 1f, animationSpec = Motion.emphasized(false)) { p, _ -> roll.step = p }
        // Once from is null, the modifier draws plain content. If a newer turn cancels this effect
        // first, this line is skipped.
        roll.from = null
    }
    roll.text = text
    roll.still = quiet
    BasicText(
        text = text,
        modifier = modifier.rolling(roll, measurer, style, alignEnd),
        style = style,
    )
}

// Whether a change climbed. A count with nothing to read counted up.
internal fun rises(before: String, after: String): Boolean {
    // If either side does not parse, the result is true; for example, rises("—", "3") is true.
    val b = before.numeric() ?: return true
    val a = after.numeric() ?: return true
    return a >= b
}

/**
 * Keeps digits, commas, periods and both minus signs, then normalises them: "1,5 kg" becomes 1.5,
 * while "1,234.5" becomes "1.234.5", which yields null.
 */
private fun String.numeric(): Double? = filter { it.isDigit() || it == ',' || it == '.' || it == '-' || it == '\u2212' }
    .replace('\u2212', '-')
    .replace(',', '.')
    .toDoubleOrNull()

private fun Modifier.rolling(
    roll: Roll,
    measurer: TextMeasurer,
    style: TextStyle,
    alignEnd: Boolean,
): Modifier = drawWithContent {
    val prior = roll.from
    if (prior == null) {
        drawContent()
        return@drawWithContent
    }
    val step = roll.step
    val sign = if (roll.up) 1f else -1f
    // For example, with height 40, up and step 0.25, shift is 30, so the new content sits 30 px
    // low and the old text at -10.
    val shift = size.height * (1f - step) * sign
    val measured = measurer.measure(
        prior,
        style,
        constraints = Constraints(maxWidth = size.width.roundToInt().coerceAtLeast(0)),
    )
    val x = if (alignEnd) size.width - measured.size.width else 0f
    val start = shift - size.height * sign
    // Only the vertical extent is limited to the node; horizontally the clip reaches one width
    // past each side.
    clipRect(left = -size.width, top = 0f, right = size.width * 2f, bottom = size.height) {
        translate(top = shift) { this@drawWithContent.drawContent() }
        drawText(measured, topLeft = Offset(x, start))
    }
}
