/*
 * Renders a Telegram invite preview as a centered card showing the avatar, the title, a
 * kind-and-member-count line and an optional description. The caller supplies both the preview
 * data and an already prepared avatar. After the card, at most one extra line is shown: an
 * already-joined status, or else a join-approval hint. Test tags mark the card and the
 * already-joined status.
 */
package life.lifeos.feature.telegramadmin.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign

import life.lifeos.core.contracts.TelegramInvitePreview
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

@Composable
fun InviteCard(
    preview: TelegramInvitePreview,
    avatar: AvatarContent,
) {
    SectionCard(
        modifier = Modifier.testTag("telegram-invite-join-card"),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AvatarStamp(avatar, size = AvatarSize.Hero)
            LifeOSText(
                preview.title,
                style = TextStyle.TitleL,
                textAlign = TextAlign.Center,
            )
            // Any peer kind other than Channel is labelled as a group.
            val kind =
                if (preview.peerKind == TelegramPeerKind.Channel) {
                    text(StringKeys.telegramChatKindChannel)
                } else {
                    text(StringKeys.telegramChatKindGroup)
                }
            // The member count is converted to Int and passed under the "count" key for the
            // localized members string.
            val members =
                text(
                    StringKeys.telegramChatProfileMembers,
                    mapOf("count" to preview.members.toInt()),
                )
            // Kind and member count share one muted line, joined as kind + " · " + members.
            LifeOSText(
                kind + SEPARATOR + members,
                style = TextStyle.BodyS,
                color = Palette.inkMuted,
                textAlign = TextAlign.Center,
            )
            // A null, empty or whitespace-only about text skips the description line entirely.
            preview.about?.takeIf(String::isNotBlank)?.let {
                LifeOSText(it, style = TextStyle.Body, textAlign = TextAlign.Center)
            }
        }
    }
    // A non-null peer counts as already joined and takes precedence over requestApproval. Both
    // outputs are emitted after the SectionCard, in the caller's layout rather than inside the
    // card.
    if (preview.peer != null) {
        InlineStatus(
            text = text(StringKeys.telegramInviteJoinAlready),
            modifier = Modifier.testTag("telegram-invite-join-already"),
            tone = InlineStatusTone.Status,
        )
    } else if (preview.requestApproval) {
        InfoNote(text(StringKeys.telegramInviteJoinRequestHint))
    }
}

/**
 * Separator placed between the chat kind and the member count.
 */
private const val SEPARATOR = " · "
