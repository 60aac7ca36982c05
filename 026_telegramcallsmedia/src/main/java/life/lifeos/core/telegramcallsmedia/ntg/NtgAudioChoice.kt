package life.lifeos.core.telegramcallsmedia.ntg

import kotlinx.coroutines.flow.Flow

/**
 * Chooses the audio input for each stream mode.
 */
interface NtgAudioChoice {
    /** The input to use for [mode], or null for none. */
    fun input(mode: NtgStreamMode): String?

    /** Modes whose source changed. */
    fun changes(): Flow<NtgStreamMode>

    /** Records that the input for [mode] was applied, and whether a call was live. */
    fun applied(mode: NtgStreamMode, live: Boolean)
}
