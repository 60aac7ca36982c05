/*
 * Holds the latest trimmed text from each speaker and who spoke last, and each update returns a
 * new copy.
 */
package life.lifeos.core.voicemode

data class VoiceSubtitles(
    val you: String? = null,
    val agent: String? = null,
    val last: VoiceSpeaker? = null,
) {
    fun with(segment: VoiceSegment): VoiceSubtitles {
        val text = segment.text.trim()
        // Blank segments change nothing, not even last.
        if (text.isEmpty()) return this
        return when (segment.speaker) {
            VoiceSpeaker.You -> copy(you = text, last = VoiceSpeaker.You)
            VoiceSpeaker.Agent -> copy(agent = text, last = VoiceSpeaker.Agent)
        }
    }
}
