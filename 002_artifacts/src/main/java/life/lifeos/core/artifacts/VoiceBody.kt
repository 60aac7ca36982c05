package life.lifeos.core.artifacts

import life.lifeos.core.contracts.VoiceTranscript

/**
 * What a voice bubble renders: where the clip comes from, its transcript when there is one, the
 * message it belongs to and whether it is the user's own.
 */
public class VoiceBody(
    public val origin: ArtifactViewing?,
    public val transcript: VoiceTranscript?,
    public val messageId: String,
    public val isOwn: Boolean,
)
