package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

/**
 * The value to show, a check for an open composition, and the callback for edits.
 */
class FieldValue(
    val shown: TextFieldValue,
    val composing: () -> Boolean,
    val change: (TextFieldValue) -> Unit,
)

/**
 * Keeps the whole [TextFieldValue] across compositions instead of rebuilding it from [text]
 * each time, so selection and composition survive.
 *
 * Pass [cursor] for a field whose cursor may be placed from outside the field.
 */
@Composable
fun rememberFieldValue(
    text: String,
    onTextChange: (String) -> Unit,
    cursor: FieldCursor? = null,
): FieldValue {
    val held = remember { mutableStateOf(TextFieldValue(text)) }
    /**
     * A placed cursor takes effect only when the text itself differs from the held value.
     */
    val shown = held.value.replacedBy(text, cursor?.placed)
    // Written back after composition rather than during it.
    SideEffect {
        if (shown != held.value) held.value = shown
        // Cleared so that a placement is applied in one composition only.
        cursor?.placed = null
    }

    // The text last reported to the parent, so each edit is reported once.
    val reported = remember(text) { mutableStateOf(text) }

    return FieldValue(
        shown,
        composing = {
            val composition = held.value.composition
            composition != null && !composition.collapsed
        },
        change = { next ->
            held.value = next
            cursor?.follow(next.selection)
            if (reported.value != next.text) {
                // Reached only when the text changed, so moving the selection or composition never
                // calls the parent.
                reported.value = next.text
                onTextChange(next.text)
            }
        },
    )
}

/**
 * [text], carrying this value's cursor and selection rather than starting from nothing.
 *
 * With [placed], the selection becomes [placed], clamped to the new text.
 *
 * Without one, the selection is kept, except that a collapsed cursor at the end of the old text
 * moves to the end of the new text.
 */
internal fun TextFieldValue.replacedBy(text: String, placed: TextRange? = null): TextFieldValue {
    // Same text keeps the selection and composition, and any placed range is ignored.
    if (text == this.text) return this
    if (placed != null) {
        return TextFieldValue(
            text,
            TextRange(
                placed.start.coerceIn(0, text.length),
                placed.end.coerceIn(0, text.length),
            ),
        )
    }
    // Example: "ab" with the cursor at 2 becoming "abc" puts the cursor at 3, so it follows
    // appended text.
    val atEnd = selection.collapsed && selection.end == this.text.length
    return TextFieldValue(text, if (atEnd) TextRange(text.length) else selection)
}

/**
 * A field's keyboard handler, skipped while a word is still being composed. Without [onKey] the
 * modifier is returned unchanged.
 */
fun Modifier.fieldKeys(value: FieldValue, onKey: ((KeyEvent) -> Boolean)?): Modifier =
    if (onKey == null) this
    else onPreviewKeyEvent { event -> !value.composing() && onKey(event) }
