/*
 * Renders a chat link preview as a fixed-width card inside a message bubble, with its fill chosen
 * by whether the message is the user's own. The photo comes from the chat media source in
 * composition, and a tap hands the url to the platform uri handler.
 */
package life.lifeos.feature.telegramchat.media

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role

import life.lifeos.core.contracts.TelegramLinkPreview
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RemoteImage
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.bubbleCardFill
import life.lifeos.core.designsystem.bubbleLinkWidth
import life.lifeos.core.designsystem.CardShape

/**
 * These caps bound how tall a long title or description can make the bubble.
 */
private const val TITLE_LINES = 2
private const val DESCRIPTION_LINES = 3

/** Link preview card: photo across the full card width, site name, a two-line
 * title (falling back to the url), and a three-line description.
 * Opens the url on click only when it is a web link. */
@Composable
fun LinkPreviewCard(preview: TelegramLinkPreview, own: Boolean = false) {
    val links = LocalUriHandler.current
    // With no chat media source in composition, image is null and the card shows only its text.
    val image = LocalChatMedia.current?.image(preview.photo, LocalMediaRevision.current)
    // A non-web url still gets a card, but clickable is disabled rather than removed, so taps do
    // nothing.
    val opens = MediaFormat.isWebLink(preview.url)
    // The background takes CardShape itself, and the clip comes before clickable, so the
    // full-width photo and the press ripple stay inside the card's rounded corners.
    Column(
        modifier = Modifier
            .width(bubbleLinkWidth())
            .background(bubbleCardFill(own), CardShape)
            .clip(CardShape)
            .clickable(
                enabled = opens,
                role = Role.Button,
            ) { links.openUri(preview.url) }
            .testTag("telegram-link-preview"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        horizontalAlignment = Alignment.Start,
    ) {
        image?.let {
            RemoteImage(
                it,
                modifier = Modifier.fillMaxWidth(),
                contentDescription = preview.title,
            ) {}
        }
        // Padding sits only on this text column, so the photo above stays edge to edge.
        Column(
            modifier = Modifier.padding(horizontal = Spacing.step3).padding(bottom = Spacing.step3),
            verticalArrangement = Arrangement.spacedBy(Spacing.step1),
            horizontalAlignment = Alignment.Start,
        ) {
            // A null site name adds no child, so spacedBy leaves no empty gap above the title.
            preview.siteName?.let {
                LifeOSText(it, TextStyle.Caption, color = Palette.inkMuted, maxLines = 1)
            }
            // Falling back to the raw url gives the card a headline even when the preview has no
            // title.
            LifeOSText(
                preview.title ?: preview.url,
                TextStyle.Label,
                color = Palette.info,
                maxLines = TITLE_LINES,
            )
            // A missing description is skipped outright rather than drawn as an empty line.
            preview.description?.let {
                LifeOSText(
                    it,
                    TextStyle.Caption,
                    color = Palette.inkSecondary,
                    maxLines = DESCRIPTION_LINES,
                )
            }
        }
    }
}
