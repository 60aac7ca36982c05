/*
 * Handle returned by RoomAudio.activate, which callers release when finished.
 */
package life.lifeos.core.livekitmedia

interface RoomAudioHold {
    fun release()
}
