package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics

/**
 * A calm, non-competing code surface: a quiet [Palette.panel] panel, the shared
 * mono style, and **no chrome** — no filename, no language tag, no line numbers.
 *
 * [maxLines] keeps a long blob bounded for the caller. The text scrolls
 * horizontally rather than wrapping, so code keeps its shape.
 */
@Composable
fun CodeBlock(
    code: String,
    modifier: Modifier = Modifier,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = TextStyle.MonoCode,
) {
    // Recomputed only when code or maxLines changes, not on every recomposition.
    val codeLines = remember(code, maxLines) { CodeLines.of(code, maxLines) }
    // Modifier order matters: fillMaxWidth bounds the viewport, background sits outside the scroll
    // so the panel stays put, and padding sits inside it so it scrolls with the code.
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .background(Palette.panel)
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = Spacing.step4, vertical = Spacing.step3)
                // the whole block is one semantic statement: the code, read once
                .semantics(mergeDescendants = true) {},
        verticalArrangement = Arrangement.spacedBy(Spacing.xs4),
    ) {
        // One line per text row, never wrapped; the horizontal scroll handles wide lines.
        codeLines.forEach { line -> LifeOSText(line, style, color = Palette.panelInk, maxLines = 1) }
    }
}
