package life.lifeos.core.featurekit.voicemode

import life.lifeos.core.contracts.RoomArtifact

/** One identified card the call panel renders. */
data class VoiceCallCardShown(
    val key: String,
    val artifact: RoomArtifact,
)
