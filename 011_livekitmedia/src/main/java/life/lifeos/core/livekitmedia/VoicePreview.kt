package life.lifeos.core.livekitmedia

/** Self-preview tile for voice mode. */

public object VoicePreview {
    /**
     * Fixed id shared by every self-preview tile that tile() builds.
     */
    public const val PARTICIPANT: String = "voice-mode-self"
    /** Voice mode always previews the camera; a front camera is mirrored. */
    public fun tile(front: Boolean): VideoTile =
        VideoTile(participantId = PARTICIPANT, source = VideoSource.Camera, mirror = front)
}
