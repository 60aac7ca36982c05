package life.lifeos.core.featurekit.device

import kotlinx.coroutines.flow.StateFlow

/** Reads messages aloud. */
interface SpeechReader {
    /**
     * Holds the key of the item being read and the running failure count.
     */
    val state: StateFlow<SpeechState>

    /** Reads [text] in [language] as item [key]. */
    fun read(key: String, text: String, language: String)

    /** Stops playback and discards the item. */
    fun stop()
}
