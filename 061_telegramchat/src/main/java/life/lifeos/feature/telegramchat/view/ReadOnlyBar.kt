/*
 * Renders a single line of localized text, centred and muted, across the full width on the canvas
 * colour, and tags it so UI tests can find it.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign

import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKey

/** The bar shown in place of the composer when the chat is read-only, stating [reason]. */
@Composable
internal fun ReadOnlyBar(reason: StringKey, modifier: Modifier = Modifier) {
    // The background comes before the padding, so the canvas colour also fills the padded margin.
    // The caller's modifier is applied first, so its size or offset wraps around this whole chain.
    LifeOSText(
        text = reason.text(),
        style = TextStyle.BodyL,
        color = Palette.inkMuted,
        textAlign = TextAlign.Center,
        modifier = modifier
            .fillMaxWidth()
            .background(Palette.canvas)
            .padding(Spacing.step4)
            .testTag("telegram-composer-read-only"),
    )
}
