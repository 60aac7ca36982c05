/*
 * Renders one framed, editable text field with an optional error line beneath it, built on
 * BasicTextField. The displayed value and edit callback come from rememberFieldValue, which is fed
 * the caller's text, onTextChange and cursor. Two pieces of local state shape the chrome: focus,
 * which picks the frame colours, and a reveal flag, which decides whether secure text is masked.
 * Accessories, the secure flag, enabled and the current text decide which trailing buttons appear
 * in the decoration box.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.takeOrElse

// The shared text field: the framed BasicTextField with its error text below.
// `multiline` is on when more than one line is allowed.
@Composable
fun LifeOSTextField(
    placeholder: String,
    text: String,
    onTextChange: (String) -> Unit,
    testId: String,
    modifier: Modifier = Modifier,
    kind: TextFieldKind = TextFieldKind.Outlined,
    secure: Boolean = false,
    error: String? = null,
    invalid: Boolean = error != null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    lines: IntRange = 1..1,
    accessories: FieldAccessories = FieldAccessories.None,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    onKey: ((KeyEvent) -> Boolean)? = null,
    cursor: FieldCursor? = null,
    // Control-owned affordance composed bottom-aligned at the trailing edge,
    // rendered by the caller, not baked into the primitive.
    trailingAction: (@Composable () -> Unit)? = null,
) {
    // Focus drives the frame colours and highlight; it is written only from
    // onFocusChanged.
    var focused by remember { mutableStateOf(false) }
    // `value.shown` is what BasicTextField displays, and `value.change` receives its edits; the
    // same object also goes to fieldKeys so that key handling works on the same value.
    val value = rememberFieldValue(text, onTextChange, cursor)
    // Starts false, so a secure field is masked until RevealFieldButton flips it;
    // fieldTransformation masks only while `secure && !revealed`.
    var revealed by remember { mutableStateOf(false) }
    // Only the upper bound matters here: 1..1 gives singleLine, while 2..5 gives a multiline field
    // with minLines 2 and maxLines 5.
    val multiline = lines.last > 1
    // `trailing` is computed once per composition; its reveal and clear flags gate the buttons
    // below, and withAction records whether the caller passed an action.
    val trailing = accessories.trailing(enabled, secure, text).withAction(trailingAction != null)
    // Alpha on the Column dims the error text along with the field when it is disabled.
    Column(
        modifier = modifier.alpha(if (enabled) 1f else Opacity.disabled),
        verticalArrangement = Arrangement.spacedBy(fieldGap(kind)),
    ) {
        BasicTextField(
            value = value.shown,
            onValueChange = value.change,
            modifier = Modifier
                .fillMaxWidth()
                // The provided LocalFieldMinHeight wins; an unspecified one
                // falls back to the kind default.
                .heightIn(
                    min = LocalFieldMinHeight.current.takeOrElse { fieldMinHeight(kind) },
                )
                // Capsule fields are capped so a multiline input can't grow
                // unboundedly. Other kinds are unbounded.
                .heightIn(
                    max = if (kind == TextFieldKind.Capsule) {
                        // Two Spacing.step3 are added to the composer text cap, so the maximum
                        // height covers both vertical insets.
                        Metrics.composerTextMaxHeight + Spacing.step3 * 2
                    } else {
                        Dp.Infinity
                    },
                )
                .fieldFrame(
                    kind,
                    fieldColors(kind, focused, invalid),
                    focused || invalid,
                )
                .onFocusChanged {
                    // This is the only write to `focused`; each focus change recomposes the frame
                    // colours and highlight.
                    focused = it.isFocused
                }
                .fieldSemantics(error, accessories.autofillType(secure), accessories.autofill)
                .fieldKeys(value, onKey)
                .testTag(testId),
            enabled = enabled,
            readOnly = readOnly,
            textStyle = textStyle(fieldTextStyle(kind)).copy(color = Palette.ink),
            keyboardOptions = fieldKeyboard(secure, keyboardOptions, accessories.autofill),
            keyboardActions = keyboardActions,
            singleLine = !multiline,
            maxLines = lines.last,
            minLines = lines.first,
            visualTransformation = fieldTransformation(secure && !revealed),
            cursorBrush = SolidColor(Palette.accent),
            decorationBox = { inner ->
                // The placeholder is shown only while the text is empty.
                FieldDecoration(
                    FieldLayout(
                        kind = kind,
                        content = FieldContent(
                            multiline = multiline,
                            accessories = accessories,
                            placeholder = if (text.isEmpty()) {
                                // This follows the caller's `text`, not `value.shown`, so the
                                // placeholder disappears as soon as the caller holds any text.
                                placeholder
                            } else {
                                null
                            },
                        ),
                        trailing = trailing,
                    ),
                    inner,
                ) {
                    // Trailing lane: reveal toggle for secure fields, clear
                    // button, then the control-owned action.
                    if (trailing.reveal) {
                        // Shown only when `trailing.reveal` is set, and the toggle flips the local
                        // `revealed` state.
                        RevealFieldButton(
                            testId = testId,
                            revealed = revealed,
                            onToggle = { revealed = !revealed },
                        )
                    }
                    if (trailing.clear) {
                        // Clearing calls onTextChange("") directly rather than `value.change`, so
                        // the empty string reaches the field again only through the caller's
                        // `text`.
                        ClearFieldButton(
                            testId = testId,
                            onClear = { onTextChange("") },
                        )
                    }
                    // A null action adds nothing, and `trailing` was already built with false for
                    // it.
                    trailingAction?.let { action ->
                        Box(modifier = Modifier.align(Alignment.Bottom)) {
                            // Aligned to the bottom, the action stays at the lower edge as a
                            // multiline field grows.
                            action()
                        }
                    }
                }
            },
        )
        // `invalid` defaults to `error != null`, so a caller can pass invalid = true with a null
        // error to highlight the frame without any message.
        FieldErrorText(message = error, testId = testId, kind = kind)
    }
}
