package life.lifeos.feature.telegramchat.media

import life.lifeos.feature.telegramchat.logic.MediaAction

/**
 * What the media renderer can call out for: [chat] handles a [MediaAction] for the given id,
 * [files] supplies the file operations, and [imports] tells whether media imports are available.
 */
internal class MediaCommands(
    val saved: Boolean,
    val chat: (MediaAction, Long) -> Unit,
    val files: MediaFiles,
    val imports: Boolean = false,
)
