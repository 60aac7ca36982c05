package life.lifeos.feature.telegramchat.media

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.contracts.TelegramMediaKind
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.logic.MediaLabel
import life.lifeos.feature.telegramchat.logic.MediaReach

/** The media kinds the in-app viewer opens full-screen. */
private val VIEWABLE: Set<TelegramMediaKind> = setOf(
    TelegramMediaKind.Photo,
    TelegramMediaKind.Video,
    TelegramMediaKind.Animation,
    TelegramMediaKind.RoundVideo,
    TelegramMediaKind.Sticker,
)

/**
 * Renders one message's attachment. An [album] of more than one segment renders as a single
 * [AlbumView]; otherwise the message's own media is shown, followed by an "open in Telegram"
 * hand-off when a too-large, non-document file has no reach on this device.
 */
@Composable
fun MessageMediaView(message: TelegramMessage, album: List<TelegramMessage>) {
    // A single-element album falls through to the message's own media, and this check runs before
    // media is read, so a multi-segment album renders even when this message has no media of its
    // own.
    if (album.size > 1) {
        AlbumView(album)
        return
    }
    val media = message.media ?: return
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        horizontalAlignment = Alignment.Start,
    ) {
        SingleMedia(message, media)
        // Without a LocalChatMedia provider the reach counts as None, so a too-large non-document
        // still gets the hand-off.
        val reach = LocalChatMedia.current?.reach(media) ?: MediaReach.None
        // Documents never get this hand-off here; the other kinds get it only when the file is too
        // large and nothing can reach it.
        if (media.tooLarge && media.kind != TelegramMediaKind.Document && reach == MediaReach.None) {
            OpenInTelegram(message.id)
        }
    }
}

/**
 * One attachment's body, stamped with the message's [LocalMediaRevision]. A body with a file,
 * thumbnail or streamable reach opens full-screen on tap via [MediaViewerView] when its kind is
 * viewable.
 */
@Composable
private fun SingleMedia(message: TelegramMessage, media: TelegramMedia) {
    var viewing by remember { mutableStateOf(false) }
    val chatMedia = LocalChatMedia.current
    // A Ranged reach makes the body openable even when neither a file nor a thumbnail is present.
    val streamed = chatMedia?.reach(media) is MediaReach.Ranged
    // Only a body with something to show (file, thumbnail or a streamable source) can be opened.
    val onOpen: (() -> Unit)? = if (media.file != null || media.thumb != null || streamed) {
        { viewing = true }
    } else {
        null
    }
    // The message's media revision is provided to everything rendered under the body.
    CompositionLocalProvider(LocalMediaRevision provides message.mediaRevision) {
        MediaBody(message, media, onOpen)
    }
    // The tap is wired for any kind with a source, but the viewer opens only for kinds in
    // VIEWABLE. It gets a one-item list starting at index 0, and closing it clears the flag.
    if (viewing && media.kind in VIEWABLE) {
        MediaViewerView(listOf(ViewedMedia(message, media)), 0) { viewing = false }
    }
}

/** Dispatch an attachment to its kind-specific body. [onOpen] (when non-null) is forwarded to the
 * visual bodies so a tap opens the full-screen viewer; structured kinds without a payload fall back
 * to a [Label].
 */
@Composable
private fun MediaBody(message: TelegramMessage, media: TelegramMedia, onOpen: (() -> Unit)?) {
    when (media.kind) {
        TelegramMediaKind.Photo,
        TelegramMediaKind.Video,
        TelegramMediaKind.Animation,
        -> VisualMediaView(media, VisualShape.Fit, onOpen)
        TelegramMediaKind.RoundVideo -> VisualMediaView(media, VisualShape.Round, onOpen)
        TelegramMediaKind.Sticker -> StickerView(media, message.id, onOpen)
        TelegramMediaKind.Voice -> VoiceView(media)
        TelegramMediaKind.Audio -> AudioView(media)
        TelegramMediaKind.Document -> FileView(message, media)
        // Structured kinds show their card only when the payload is present; a null payload shows
        // the kind label instead.
        TelegramMediaKind.Location ->
            media.location?.let { LocationCard(it) } ?: Label(media)
        TelegramMediaKind.Contact ->
            media.contact?.let { ContactCard(it) } ?: Label(media)
        TelegramMediaKind.Poll ->
            media.poll?.let { PollCard(it) } ?: Label(media)
        TelegramMediaKind.Other, is TelegramMediaKind.Unknown -> Label(media)
    }
}

/** A one-line text label naming the media kind, used where no richer body is shown. */
@Composable
internal fun Label(media: TelegramMedia) {
    LifeOSText(
        text = text(MediaLabel.key(media.kind)),
        style = TextStyle.Label,
        modifier = Modifier.testTag("telegram-message-media"),
        color = Palette.inkSecondary,
        maxLines = 1,
    )
}

/** A note that only a still frame is shown, followed by an "open in Telegram" hand-off. */
@Composable
internal fun StillFrameNote(messageId: Long) {
    LifeOSText(
        text = text(StringKeys.nativeTelegramChatStillFrameOnly),
        style = TextStyle.Caption,
        modifier = Modifier.testTag("telegram-media-still-note"),
        color = Palette.inkMuted,
    )
    // The hand-off always follows the note.
    OpenInTelegram(messageId)
}
