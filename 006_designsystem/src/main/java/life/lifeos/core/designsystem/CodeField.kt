/*
 * Draws a one-time-code input as a row of boxes over a single text field whose own text and cursor
 * are painted transparent. The field's decoration box replaces the visible text with one CodeCell
 * per position. Each cell shows the digit at its index, and the cell at the typing position gets a
 * caret while the field has focus. The caller owns the code string, and no filtering or truncation
 * happens here. The error string marks every box failed, feeds the field's semantics and is shown
 * below the row.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType

/**
 * A one-time-code field drawn as a row of boxes.
 *
 * The input is one full-width [BasicTextField] carrying the numeric password keyboard
 * and SMS one-time-code autofill; [length] boxes paint one digit each ([CodeCellState])
 * and the box being typed into holds the caret. The value is passed through as typed.
 */
@Composable
fun CodeField(
    code: String,
    length: Int,
    onCodeChange: (String) -> Unit,
    testId: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    failed: Boolean = false,
    error: String? = null,
) {
    // Local focus flag set by onFocusChanged. It starts false, so no cell counts as current until
    // the field first gains focus.
    var focused by remember { mutableStateOf(false) }

    Column(
        modifier = modifier.fillMaxWidth().alpha(if (enabled) 1f else Opacity.disabled),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        // The decoration box ignores its inner-text argument, so typed characters appear only
        // through the cells. The transparent text style and cursor brush keep anything else from
        // showing.
        BasicTextField(
            value = code,
            onValueChange = onCodeChange,
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { focused = it.isFocused }
                .fieldSemantics(failure = error, type = ContentType.SmsOtpCode)
                .testTag(testId),
            enabled = enabled,
            textStyle = textStyle(TextStyle.TitleL).copy(color = Color.Transparent),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true,
            cursorBrush = SolidColor(Color.Transparent), // the box paints the caret
            decorationBox = { _ ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The current cell is at index code.length, capped at length - 1. With length
                    // 6 and code "123", box 3 (the fourth) is current. With "123456", 6 is capped
                    // to 5, so the last box stays current. Characters beyond length are never
                    // drawn. getOrNull leaves boxes past the end of the code empty.
                    repeat(length) { index ->
                        CodeCell(
                            digit = code.getOrNull(index),
                            state = CodeCellState.of(
                                current = focused && index == code.length.coerceAtMost(length - 1),
                                failed = failed || error != null,
                            ),
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            },
        )

        // The same error both turns every cell to the failed state and gives the field its failure
        // semantics.
        FieldErrorText(message = error, testId = testId, kind = TextFieldKind.Outlined)
    }
}

/** One OTP box: the digit, or the caret of the box being typed into. */
@Composable
private fun CodeCell(
    digit: Char?,
    state: CodeCellState,
    modifier: Modifier,
) {
    val shape = RoundedCornerShape(Metrics.textFieldRadius)
    // Each state maps to one border colour. A Resting box also gets the thinner stroke, while
    // Current and Failed use the focus stroke width.
    val border = when (state) {
        CodeCellState.Resting -> Palette.borderSubtle
        CodeCellState.Current -> Palette.accent
        CodeCellState.Failed -> Palette.danger
    }

    Box(
        modifier = modifier
            .heightIn(min = DetailMetrics.codeCellHeight)
            .background(Palette.surface, shape)
            .border(
                if (state == CodeCellState.Resting) DetailMetrics.fieldStroke else DetailMetrics.fieldFocusStroke,
                border,
                shape,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // A digit takes priority over the caret. An empty box is drawn with a caret only in the
        // Current state. An empty Resting or Failed box stays blank.
        when {
            digit != null -> LifeOSText(digit.toString(), TextStyle.TitleL, color = Palette.ink)
            // The caret is a thin accent bar whose width equals the focus stroke, centred by the
            // box's alignment.
            state == CodeCellState.Current -> Box(
                Modifier
                    .size(DetailMetrics.fieldFocusStroke, DetailMetrics.codeCaretHeight)
                    .background(Palette.accent),
            )
        }
    }
}
