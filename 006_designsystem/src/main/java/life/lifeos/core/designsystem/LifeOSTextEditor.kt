package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import kotlin.ranges.IntRange

/**
 * Minimum height floor for text fields. Unspecified by default; [LifeOSTextEditor] provides
 * [Metrics.textAreaMinHeight] so its window opens taller than a one-line field.
 */
val LocalFieldMinHeight: ProvidableCompositionLocal<Dp> =
    staticCompositionLocalOf { Dp.Unspecified }

/** The default multi-line window: a few lines of room, growing up to several. */
private val DEFAULT_EDITOR_LINES = 3..8

/**
 * The paragraph/description sibling of [LifeOSTextField] — a multi-line, outlined editor for
 * prose. It reuses the text field and adds only what an editor needs: the [lines] range defaults
 * to a multi-line window and a taller floor than a one-line field. Stateless — the host owns the text.
 */
@Composable
fun LifeOSTextEditor(
    placeholder: String,
    text: String,
    onTextChange: (String) -> Unit,
    testId: String,
    modifier: Modifier = Modifier,
    error: String? = null,
    lines: IntRange = DEFAULT_EDITOR_LINES,
    enabled: Boolean = true,
    cursor: FieldCursor? = null,
) {
    // The taller floor is provided only around this one field, so one-line fields elsewhere keep
    // the unspecified default. It is a static local, so a changed value would recompose the whole
    // subtree rather than only its readers.
    CompositionLocalProvider(LocalFieldMinHeight provides Metrics.textAreaMinHeight) {
        // Kind is fixed to Outlined and not exposed, so every editor looks the same; all other
        // arguments pass through unchanged.
        LifeOSTextField(
            placeholder = placeholder,
            text = text,
            onTextChange = onTextChange,
            testId = testId,
            modifier = modifier,
            kind = TextFieldKind.Outlined,
            error = error,
            lines = lines,
            enabled = enabled,
            cursor = cursor,
        )
    }
}
