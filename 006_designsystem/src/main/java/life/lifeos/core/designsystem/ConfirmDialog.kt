package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Constraints

/**
 * Confirmation as a bottom sheet: an optional message, error banner and
 * option row, with cancel and confirm side by side in the footer. The sheet
 * cannot be dismissed while the confirm action is busy, and the cancel
 * button takes initial focus.
 */
@Composable
fun ConfirmDialog(
    text: DialogText,
    confirm: DialogAction,
    cancel: DialogAction,
    modifier: Modifier = Modifier,
    option: DialogOption? = null,
) {
    // The headline falls back to paneTitle, and the sheet has no head when both are null.
    val title = text.title ?: text.paneTitle
    LifeOSSheet(
        onDismiss = cancel.onClick,
        modifier = modifier,
        head = title?.let { SheetHead(title = it) },
        dismissible = !confirm.busy,
    ) {
        ConfirmBody(text = text, option = option)
        SheetFooter {
            // Both buttons share one row; ButtonPair splits its width
            // between cancel and confirm.
            ButtonPair(modifier = Modifier.weight(1f)) {
                // Cancel is disabled while confirm is busy, matching the scrim, which then ignores
                // taps.
                CancelButton(
                    cancel = cancel,
                    modifier = Modifier,
                    // When destroy is the primary, cancel is Primary too.
                    kind = if (confirm.destructive) ButtonKind.Primary
                           else ButtonKind.Secondary,
                    enabled = !confirm.busy,
                )
                // A destructive confirm renders as Danger.
                LifeOSButton(
                    title = confirm.title,
                    testId = confirm.testId,
                    onClick = confirm.onClick,
                    kind = if (confirm.destructive) ButtonKind.Danger
                           else ButtonKind.Primary,
                    icon = confirm.icon,
                    busy = confirm.busy,
                    fullWidth = true,
                )
            }
        }
    }
}

/**
 * Message, error and option card in a scrollable body. Nothing is shown when
 * all three are absent.
 */
@Composable
private fun ColumnScope.ConfirmBody(text: DialogText, option: DialogOption?) {
    val message = text.message
    // Returning early avoids an empty, padded scroll body.
    if (message == null && text.error == null && option == null) return
    // Falls back to the plain sheet gutter when no sheet kind is provided.
    val gutter = (LocalSheetKind.current ?: SheetKind.Sheet).gutter
    SheetScrollBody(modifier = Modifier.fillMaxWidth().padding(horizontal = gutter)) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        ) {
            message?.let { ConfirmMessage(it, text) }
            text.error?.let {
                Banner(text = it, testId = "dialog-error", tone = BannerTone.Error)
            }
            option?.let { OptionRow(it) }
        }
    }
}

/**
 * The message as linked text, with an emphasised span, or as plain body
 * text. Emphasis applies only when it is non-empty and occurs in the message.
 */
@Composable
private fun ConfirmMessage(message: String, text: DialogText) {
    val emphasis = text.emphasis?.takeIf {
        it.isNotEmpty() && message.contains(it)
    }
    // Linked text takes precedence, so any emphasis is ignored when messageLinks is set.
    if (text.messageLinks) {
        LinkedText(
            source = message,
            style = TextStyle.Body,
            color = Palette.inkSecondary,
        )
    } else if (emphasis != null) {
        // The emphasised part is set semibold in the ink colour.
        val strong = SpanStyle(
            color = Palette.ink,
            fontWeight = FontWeight.SemiBold,
        )
        // SpanStyle compares by value, so the new instance made on each composition does not
        // rebuild the string.
        val shown = remember(message, emphasis, strong) {
            emphasized(message, emphasis, strong)
        }
        Text(
            text = shown,
            modifier = Modifier.testTag("dialog-message"),
            color = Palette.inkSecondary,
            style = textStyle(TextStyle.Body),
        )
    } else {
        LifeOSText(
            text = message,
            style = TextStyle.Body,
            color = Palette.inkSecondary,
        )
    }
}

private fun emphasized(message: String, emphasis: String, strong: SpanStyle): AnnotatedString =
    buildAnnotatedString {
        // The caller ensures the emphasis is non-empty and present, so the index is never -1. Only
        // the first occurrence is styled; for example "Delete Notes?" with "Notes" gives an index
        // of 7.
        val at = message.indexOf(emphasis)
        append(message.substring(0, at))
        withStyle(strong) {
            append(emphasis)
        }
        append(message.substring(at + emphasis.length))
    }

/** The option as a row with a switch on a plain card surface. */
@Composable
private fun OptionRow(option: DialogOption) {
    ListRow(
        title = option.title,
        testId = option.testId,
        onClick = null,
        modifier = Modifier.surface(SurfaceTone.Plain, CardShape),
        leading = option.icon?.let { RowLeading.Icon(it) } ?: RowLeading.None,
        trailing = RowTrailing.Switch(
            checked = option.checked,
            onCheckedChange = option.onCheckedChange,
        ),
    )
}

/**
 * Cancel button that takes initial focus; dismissing the sheet runs the same onClick.
 */
@Composable
private fun CancelButton(
    cancel: DialogAction,
    modifier: Modifier,
    kind: ButtonKind,
    enabled: Boolean,
) {
    // Remembered so the effect's key stays stable and focus is requested only once.
    val focusRequester = remember { FocusRequester() }
    LifeOSButton(
        title = cancel.title,
        testId = cancel.testId,
        onClick = cancel.onClick,
        modifier = modifier.focusRequester(focusRequester),
        kind = kind,
        fullWidth = true,
        enabled = enabled,
    )
    // Request initial focus once, when the button enters the composition.
    LaunchedEffect(focusRequester) { focusRequester.requestFocus() }
}

/**
 * Lays out the cancel and confirm buttons on one row, separated by a gap.
 * When the confirm button fits in half the width, both get equal halves;
 * otherwise cancel is capped at its own width (at most half) and confirm
 * takes the rest.
 */
@Composable
private fun ButtonPair(
    modifier: Modifier,
    buttons: @Composable () -> Unit,
) {
    val gap = Spacing.step3
    Layout(
        content = buttons,
        modifier = modifier,
        measurePolicy = remember(gap) {
            // Remembered by gap, so the policy is rebuilt only when the gap changes.
            MeasurePolicy { measurables, constraints ->
                val cancel = measurables[0]
                val confirm = measurables[1]
                val gapPx = gap.roundToPx()
                // Integer halving of the space left after the gap; for example a width of 301 px
                // with a 12 px gap gives 144, and the odd pixel goes to confirm as 145.
                val preferred = (constraints.maxWidth - gapPx) / 2
                // If confirm fits in its half, both get 144 px. Otherwise cancel shrinks to its
                // own width, for example 90 px, and confirm takes 301 - 12 - 90 = 199 px.
                val cancelWidth = if (confirm.maxIntrinsicWidth(constraints.maxHeight) <= preferred) {
                    preferred
                } else {
                    minOf(cancel.maxIntrinsicWidth(constraints.maxHeight), preferred)
                }
                val confirmWidth = constraints.maxWidth - gapPx - cancelWidth
                val placeables = listOf(cancel to cancelWidth, confirm to confirmWidth).map { (measurable, width) ->
                    measurable.measure(
                        Constraints.fixedWidth(width).copy(maxHeight = constraints.maxHeight),
                    )
                }
                val height = placeables.maxOf { it.height }
                layout(constraints.maxWidth, height) {
                    // The shorter button is centred vertically within the row.
                    placeables[0].place(0, (height - placeables[0].height) / 2)
                    placeables[1].place(cancelWidth + gapPx, (height - placeables[1].height) / 2)
                }
            }
        },
    )
}
