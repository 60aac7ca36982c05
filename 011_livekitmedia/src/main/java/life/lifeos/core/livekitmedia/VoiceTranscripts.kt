package life.lifeos.core.livekitmedia

import life.lifeos.core.livekitffi.FfiTextStream
import life.lifeos.core.voicemode.VoiceSegment
import life.lifeos.core.voicemode.VoiceSpeaker

/**
 * Voice-mode transcription: LiveKit's `lk.transcription` text-stream topic.
 * The user's own lane is identified by its transcribed track id.
 */

public object VoiceTranscripts {
    public const val TOPIC: String = "lk.transcription"
    private const val SEGMENT: String = "lk.segment_id"
    private const val TRACK: String = "lk.transcribed_track_id"
    private const val FINAL: String = "lk.transcription_final"

    /** @param ownTracks the transcribed track ids that are the user's own lane. */
    public fun segment(stream: FfiTextStream, ownTracks: Set<String>): VoiceSegment {
        // A stream without the track attribute, or with an unlisted track, counts as the agent's.
        val speaker = if (stream.attributes[TRACK] in ownTracks) VoiceSpeaker.You else VoiceSpeaker.Agent
        // Only a done stream without error is finished; an agent stream needs
        // no final flag, while a user stream must also be tagged final.
        val finished = stream.error == null &&
            if (speaker == VoiceSpeaker.Agent) stream.done
            else stream.done && stream.attributes[FINAL] == "true"
        // Falls back to the stream id when no segment id is attached.
        val id = stream.attributes[SEGMENT] ?: stream.id
        return VoiceSegment(id, speaker, stream.text, finished)
    }
}
