package life.lifeos.feature.telegramchat.media

import life.lifeos.feature.telegramchat.logic.MediaAction
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalToastCenter
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.feature.telegramchat.logic.MediaPlace
import life.lifeos.feature.telegramchat.logic.MediaReach
import life.lifeos.feature.telegramchat.logic.MediaSurface

/**
 * Pairs the busy state with the callback that runs a given MediaAction.
 */
internal class FileHandOver(
    val busy: Boolean,
    val run: (status: MediaAction) -> Unit,
)

/**
 * Compose glue around the file pipeline: fetches the media through [MediaCommands.files], then either
 * exports it for the chosen action or shows the refusal reason as a Toast.
 */
@Composable
internal fun rememberFileHandOver(
    message: TelegramMessage,
    media: TelegramMedia,
    commands: MediaCommands,
): FileHandOver {
    val chatMedia = LocalChatMedia.current
    // Without a provided chat media scope, streaming counts as off.
    val streams = chatMedia?.streams ?: false
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val toasts = LocalToastCenter.current
    val localizer = LocalLocalizer.current

    // Keyed on every captured value, so a new message, media or streaming setting gives a fresh
    // callback instead of one that fetches with stale inputs.
    val open: (MediaAction) -> Unit = remember(scope, commands, media, message, streams, toasts, localizer) {
        { action ->
            scope.launch {
                busy = true
                val fetched = commands.files.fetch(
                    media, MediaOrigin(message.id, message.mediaRevision), MediaReach.of(media, streams),
                )
                // Cleared before the export or the Toast, so busy covers only the fetch
                // itself.
                busy = false
                // Either the file is handed over, or the refusal reason is shown.
                when (fetched) {
                    is FetchedFile.Ready -> commands.files.export(action, fetched.file)
                    is FetchedFile.Refused -> toasts?.show(localizer.text(fetched.reason), ToastCenter.Kind.Error)
                }
            }
        }
    }

    // Reading busy here ties the flag to recomposition, so callers see the flag change while the
    // fetch runs.
    return FileHandOver(busy = busy, run = open)
}

/**
 * Describes where the media is shown: the surface, the saved setting, file capabilities, streaming
 * and imports.
 */
@Composable
internal fun MediaCommands.placeOf(surface: MediaSurface): MediaPlace = MediaPlace(
    surface,
    saved,
    files.canShare,
    files.hasGallery,
    LocalChatMedia.current?.streams ?: false,
    imports,
)
