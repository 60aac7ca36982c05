/*
 * Carries the room id and client request id for starting a voice session.
 */
package life.lifeos.core.voicemode

class VoiceStartIntent(
    val roomId: String,
    val clientRequestId: String,
)
