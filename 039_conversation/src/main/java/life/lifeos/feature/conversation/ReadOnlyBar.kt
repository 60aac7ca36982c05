/*
 * Renders a full-width, centred, muted text bar that takes the composer's place when the
 * conversation cannot be written to.
 */
package life.lifeos.feature.conversation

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
import life.lifeos.core.strings.StringKeys

@Composable
internal fun ReadOnlyBar(channel: Boolean) {
    // Background comes before padding in the modifier chain, so the surface colour also fills the
    // padded area; the test tag lets UI tests find the bar.
    LifeOSText(
        text = text(
            if (channel) {
                // A true channel flag selects the main-room read-only wording.
                StringKeys.conversationMainRoomComposerReadOnly
            } else {
                // Every other conversation gets the general read-only wording.
                StringKeys.nativeConversationReadOnly
            },
        ),
        style = TextStyle.BodyL,
        color = Palette.inkMuted,
        modifier = Modifier
            .fillMaxWidth()
            .background(Palette.surface)
            .padding(Spacing.step4)
            .testTag("composer-read-only"),
        textAlign = TextAlign.Center,
    )
}
