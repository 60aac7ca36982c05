/*
 * Renders the composer's replacement in a joinable chat: a single full-width button whose taps go
 * straight to the caller's onJoin.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** In place of the composer in a chat the account can join: one Join button, busy while the join runs. */
@Composable
internal fun JoinBar(busy: Boolean, onJoin: () -> Unit) {
    // The canvas background comes before the padding in the modifier chain, so the whole padded
    // strip is painted, not only the button's own area.
    LifeOSButton(
        title = text(StringKeys.conversationGroupCallBarJoinShort),
        testId = "telegram-chat-join",
        onClick = onJoin,
        modifier = Modifier.fillMaxWidth().background(Palette.canvas).padding(Spacing.step4),
        busy = busy,
        fullWidth = true,
    )
}
