package life.lifeos.feature.telegramchat.media

import life.lifeos.core.strings.StringKey

/** State of a save-to-device operation. */
internal sealed interface SaveState {
    data object Idle : SaveState

    /**
     * A save is running; no result or failure is known yet.
     */
    data object Loading : SaveState

    /** The save failed; [reason] is the localized message key. */
    data class Failed(
        val reason: StringKey,
    ) : SaveState
}
