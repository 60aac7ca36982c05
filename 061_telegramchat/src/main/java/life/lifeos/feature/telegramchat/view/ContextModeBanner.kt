/*
 * Draws a centred, muted label above a message's surrounding messages, telling the reader the list
 * is an excerpt rather than the whole chat.
 */
package life.lifeos.feature.telegramchat.view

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
import life.lifeos.core.strings.StringKeys

/** The note over a message's context: only the messages around it are shown. */
@Composable
internal fun ContextModeBanner() {
    // Full width together with TextAlign.Center keeps the note centred across the feed, and the
    // test tag lets UI tests find it.
    LifeOSText(
        text = text(StringKeys.conversationMessageContextExcerpt),
        style = TextStyle.Label,
        modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.step2).testTag("telegram-chat-context-note"),
        color = Palette.inkMuted,
        textAlign = TextAlign.Center,
    )
}
