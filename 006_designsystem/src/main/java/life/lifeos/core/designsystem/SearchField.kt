package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction

import life.lifeos.core.designsystem.icons.IconName

/**
 * Inline-search input. A [BasicTextField] in a sunken, pill-shaped
 * [Metrics.searchFieldHeight] container with a magnifier glyph, a muted
 * placeholder and a clear (×) button. The consumer owns [text] and observes
 * [onTextChange].
 *
 * [loadingLabel]: when non-null a `Md` `Spinner` replaces the clear (×) button
 * at the trailing edge, tagged `$testId-loading` with the label as its
 * `contentDescription` and a polite live region. Null (default) shows the
 * clear button.
 *
 * [clearLabel]: forwarded to [ClearFieldButton] as the label of the clear (×)
 * button.
 */
@Composable
fun SearchField(
    placeholder: String,
    text: String,
    onTextChange: (String) -> Unit,
    testId: String,
    modifier: Modifier = Modifier,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    fieldTestId: String = testId,
    loadingLabel: String? = null,
    clearLabel: String? = null,
) {
    // `imeAction = Search` shows the IME search key. The caller's `onSearch`
    // handles it; when none is supplied, the search key dismisses the keyboard.
    val keyboard = LocalSoftwareKeyboardController.current
    // Keyed on the controller so the same lambda survives recompositions. When no controller is
    // available, `keyboard` is null and the search key does nothing.
    val hideKeyboard: (KeyboardActionScope.() -> Unit) = remember(keyboard) {
        { keyboard?.hide() }
    }
    // `background` comes before `padding`, so the sunken pill fill covers the padded area.
    // `heightIn` sets only a minimum, which lets larger text grow the row.
    Row(
        modifier = modifier
            .heightIn(min = Metrics.searchFieldHeight)
            .background(Palette.surfaceSunken, CircleShape)
            .padding(horizontal = Spacing.step3, vertical = Spacing.step2),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LifeOSIcon(
            name = IconName.SEARCH,
            size = Metrics.iconSizeCompact,
            tint = Palette.inkMuted,
        )
        // `weight(1f)` gives the field whatever width the icon and trailing slot leave. Of the
        // caller's `keyboardActions`, only `onSearch` is passed through.
        BasicTextField(
            value = text,
            onValueChange = onTextChange,
            modifier = Modifier
                .weight(1f)
                .testTag(fieldTestId),
            textStyle = textStyle(TextStyle.BodyL)
                .copy(color = Palette.ink),
            singleLine = true,
            cursorBrush = SolidColor(Palette.accent),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = keyboardActions.onSearch ?: hideKeyboard),
            decorationBox = { inner ->
                Box(contentAlignment = Alignment.CenterStart) {
                    // The placeholder is drawn first in the Box so the cursor and typed text paint
                    // over it. It is shown only while `text` is empty, so clearing the field
                    // brings it back.
                    if (text.isEmpty()) {
                        LifeOSText(
                            text = placeholder,
                            style = TextStyle.BodyL,
                            color = Palette.inkMuted,
                            maxLines = 1,
                        )
                    }
                    // The decoration box has to call `inner()`. Without it, the editable text and
                    // cursor are never laid out.
                    inner()
                }
            },
        )
        // While a search is in flight, a spinner takes the place of the clear
        // button. The label and polite live region announce it to screen
        // readers; the `$testId-loading` tag lets tests find it.
        if (loadingLabel != null) {
            Spinner(
                size = SpinnerSize.Md,
                modifier = Modifier
                    .testTag("$testId-loading")
                    .semantics {
                        contentDescription = loadingLabel
                        liveRegion = LiveRegionMode.Polite
                    },
            )
        } else if (text.isNotEmpty()) {
            // Shown only when not loading and `text` is non-empty. Clearing reports "" through
            // `onTextChange`, so the consumer's state, not this field, empties the text.
            ClearFieldButton(
                testId = testId,
                box = Metrics.iconSizeCompact,
                label = clearLabel,
                onClear = { onTextChange("") },
            )
        }
    }
}
