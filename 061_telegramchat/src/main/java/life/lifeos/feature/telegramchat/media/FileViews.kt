package life.lifeos.feature.telegramchat.media

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.ArtifactCard
import life.lifeos.core.artifacts.ArtifactHead
import life.lifeos.core.artifacts.ArtifactHeadline
import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.IconButtonKind
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.device.rememberFileSaver
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.logic.MediaAction
import life.lifeos.feature.telegramchat.logic.MediaActionRules
import life.lifeos.feature.telegramchat.logic.MediaReach
import life.lifeos.feature.telegramchat.logic.MediaSurface

/**
 * A document rendered as a file card: the file icon, its name, and its type with size, over the
 * save and share buttons and the media actions menu.
 */
@Composable
public fun FileView(
    message: TelegramMessage,
    media: TelegramMedia,
) {
    val name = media.fileName ?: text(StringKeys.telegramMediaDocument)
    val caption = fileCaption(media, LocalLocalizer.current)
    // SaveButton and ShareButton read the media revision from this provider, so they must stay
    // inside it. RangedSave builds its MediaOrigin from that revision.
    CompositionLocalProvider(LocalMediaRevision provides message.mediaRevision) {
        ArtifactCard(modifier = Modifier.testTag("telegram-media-file"), actions = {
            // Save and share sit at the start; the spacer pushes the actions menu to the trailing edge.
            SaveButton(media, message.id)
            ShareButton(message, media, name)
            Spacer(Modifier.weight(1f))
            MediaActionsMenu(message, media, MediaSurface.File, Palette.inkSecondary)
        }) {
            ArtifactHead(ArtifactHeadline(IconName.FILE_TEXT, name, caption))
        }
    }
}

/** The file card's second line, kept to the document type when its size is unknown. */
internal fun fileCaption(
    media: TelegramMedia,
    localizer: Localizer,
): String {
    val type = localizer.text(StringKeys.telegramMediaDocument)
    // An unknown size drops the size part, leaving just the type text instead of the combined
    // caption.
    val size = MediaFormat.fileSize(media.size, localizer) ?: return type
    return localizer.text(
        StringKeys.nativeArtifactsFileCaption,
        mapOf("kind" to type, "size" to size),
    )
}

@Composable
private fun ShareButton(
    message: TelegramMessage,
    media: TelegramMedia,
    name: String,
) {
    // Without media commands there is nothing to hand the file to, so no share button is shown.
    val commands = LocalMediaCommands.current ?: return
    if (!MediaActionRules.shares(message, media, commands.placeOf(MediaSurface.File))) return
    val handOver = rememberFileHandOver(message, media, commands)
    IconButton(
        icon = IconName.SHARE,
        label = text(StringKeys.conversationArtifactsCardShareLabel, mapOf("name" to name)),
        testId = MediaAction.Share.testId,
        kind = IconButtonKind.Toolbar,
        busy = handOver.busy,
        onClick = { handOver.run(MediaAction.Share) },
    )
}

/**
 * Saves the file to the device: whole files through the file downloads, ranged ones through the
 * media commands, and otherwise offers to open the message in Telegram.
 */
@Composable
private fun SaveButton(
    media: TelegramMedia,
    messageId: Long,
) {
    val downloads = LocalFileDownloads.current
    // Without chat media in scope, streaming counts as unavailable, so the reach is judged as if
    // the chat could not stream.
    val reach = MediaReach.of(media, LocalChatMedia.current?.streams ?: false)
    val commands = LocalMediaCommands.current
    when {
        // Nothing to download with, so the file can only be opened in Telegram.
        downloads == null -> OpenInTelegram(messageId)
        reach is MediaReach.Whole -> WholeSave(media, downloads)
        // A ranged reach with no media commands falls through to the Telegram fallback below.
        reach is MediaReach.Ranged && commands != null -> RangedSave(media, messageId, commands)
        else -> OpenInTelegram(messageId)
    }
}

/** Fetches the whole file and hands its bytes to the platform file saver. */
@Composable
private fun WholeSave(
    media: TelegramMedia,
    downloads: FileDownloads,
) {
    var state by remember { mutableStateOf<SaveState>(SaveState.Idle) }
    val scope = rememberCoroutineScope()
    // The saver's own result callback also settles the state, clearing it on success and marking
    // it failed otherwise.
    val saver =
        rememberFileSaver { saved ->
            state = if (saved) SaveState.Idle else SaveState.Failed(StringKeys.nativeTelegramMediaSaveFailed)
        }
    val name = media.fileName ?: text(StringKeys.telegramMediaDocument)
    SaveControl(media, name, state) {
        // Loading is set before the coroutine starts, so the spinner and progress appear on the
        // same frame as the tap.
        state = SaveState.Loading
        scope.launch {
            // A null result means the fetch failed. It fails the save without ever opening the
            // saver.
            val bytes = downloads.fetch(media.file)
            state =
                if (bytes != null && saver.launch(name, media.mime, bytes)) {
                    SaveState.Idle
                } else {
                    SaveState.Failed(StringKeys.nativeTelegramMediaSaveFailed)
                }
        }
    }
}

/**
 * Fetches the file through the media commands and exports it to the device, showing the
 * fetch's own reason when it is refused.
 */
@Composable
private fun RangedSave(
    media: TelegramMedia,
    messageId: Long,
    commands: MediaCommands,
) {
    // The fetch is addressed by the message id together with the revision supplied by FileView.
    val origin = MediaOrigin(messageId, LocalMediaRevision.current)
    var state by remember { mutableStateOf<SaveState>(SaveState.Idle) }
    val scope = rememberCoroutineScope()
    val name = media.fileName ?: text(StringKeys.telegramMediaDocument)
    SaveControl(media, name, state) {
        state = SaveState.Loading
        // The reach is recomputed here with streaming assumed. SaveButton only picks this path
        // once the chat streams, and RangedSave is not called from anywhere else.
        scope.launch {
            state =
                when (val fetched = commands.files.fetch(media, origin, MediaReach.of(media, true))) {
                    is FetchedFile.Ready -> {
                        // After the export the control goes back to idle.
                        commands.files.export(MediaAction.Device, fetched.file)
                        SaveState.Idle
                    }
                    is FetchedFile.Refused -> SaveState.Failed(fetched.reason)
                }
        }
    }
}

/**
 * The save control: the save button, with the download progress below it while the file saves
 * and an error line when the save failed.
 */
@Composable
private fun SaveControl(
    media: TelegramMedia,
    name: String,
    state: SaveState,
    save: () -> Unit,
) {
    // The column is end-aligned so the progress and the error line line up under the trailing save
    // button.
    Column(horizontalAlignment = Alignment.End) {
        IconButton(
            icon = IconName.DOWNLOAD,
            label = text(StringKeys.telegramChatMediaDownload, mapOf("name" to name)),
            testId = "telegram-media-save",
            kind = IconButtonKind.Toolbar,
            busy = state == SaveState.Loading,
            onClick = save,
        )
        // The progress is drawn in the neutral ink.
        if (state == SaveState.Loading) DownloadShare(media, Palette.inkSecondary)
        // The reason is a string key, either the generic save-failed key or the one the fetch
        // refused with.
        if (state is SaveState.Failed) {
            StatusLine(
                text(state.reason),
                modifier = Modifier.testTag("telegram-media-save-failed"),
                tone = StatusLineTone.Error,
            )
        }
    }
}

/** Opens the file's message in Telegram, the fallback where no save can be made here. */
@Composable
public fun OpenInTelegram(messageId: Long) {
    // Without chat media there is no message link, so nothing is rendered. The save slot then
    // stays empty.
    val media = LocalChatMedia.current ?: return
    val uriHandler = LocalUriHandler.current
    LifeOSButton(
        title = text(StringKeys.telegramChatMediaOpenInApp),
        testId = "telegram-media-open-app",
        onClick = { uriHandler.openUri(media.messageLink(messageId)) },
        kind = ButtonKind.Text,
        size = ButtonSize.Compact,
    )
}
