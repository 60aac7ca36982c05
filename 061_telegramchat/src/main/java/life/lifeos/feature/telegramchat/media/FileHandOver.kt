package life.lifeos.feature.telegramchat.media

import life.lifeos.feature.telegramchat.logic.MediaAction

/**
 * Pairs the busy state with the callback that runs a given MediaAction.
 */
internal class FileHandOver(
    val busy: Boolean,
    val run: (status: MediaAction) -> Unit,
)
