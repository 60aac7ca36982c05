/*
 * Builds the calls the voice session sends to the agent. Each factory pairs a fixed method name
 * with a payload: confirm and pause encode theirs through contractJson, while interrupt, commit
 * and resume keep the default empty payload.
 */
package life.lifeos.core.voicemode

import life.lifeos.core.contracts.VoiceModeConfirmAnswer
import life.lifeos.core.contracts.VoiceModeConfirmAnswerAnswer
import life.lifeos.core.contracts.VoiceModePause
import life.lifeos.core.contracts.VoiceModePauseReason
import life.lifeos.core.contracts.contractJson

/** One call to the agent: a method name and its JSON payload. */
class VoiceModeRpc(val method: String, val payload: String = "") {
    companion object {
        /**
         * The payload pairs the answer with the id of the confirmation card it answers.
         */
        fun confirm(id: String, answer: VoiceModeConfirmAnswerAnswer): VoiceModeRpc =
            VoiceModeRpc(
                "lifeos.voice.confirm",
                contractJson.encodeToString(VoiceModeConfirmAnswer.serializer(), VoiceModeConfirmAnswer(answer, id)),
            )

        fun interrupt(): VoiceModeRpc = VoiceModeRpc("lifeos.voice.interrupt")

        fun commit(): VoiceModeRpc = VoiceModeRpc("lifeos.voice.commit")

        /**
         * The payload is a VoiceModePause holding only the given reason.
         */
        fun pause(reason: VoiceModePauseReason): VoiceModeRpc =
            VoiceModeRpc("lifeos.voice.pause", contractJson.encodeToString(VoiceModePause.serializer(), VoiceModePause(reason)))

        fun resume(): VoiceModeRpc = VoiceModeRpc("lifeos.voice.resume")
    }
}
