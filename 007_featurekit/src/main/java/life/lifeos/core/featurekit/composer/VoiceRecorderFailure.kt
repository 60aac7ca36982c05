/*
 * Turns microphone refusals and post-stop checks into failure cases, each paired with a string key
 * for its user message. The Denied key depends on the host OS.
 */
package life.lifeos.core.featurekit.composer

import life.lifeos.core.featurekit.device.MicrophoneRefusal
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/** Voice-recording refusal reasons with localized message keys. */
enum class VoiceRecorderFailure(val key: StringKey) {
    Denied(microphoneDeniedKey),
    Missing(StringKeys.conversationVoiceRecordingRefusalMissing),
    Busy(StringKeys.conversationVoiceRecordingRefusalBusy),
    VoiceMode(StringKeys.voiceModeBlockedRecording),
    TooShort(StringKeys.conversationVoiceRecordingRefusalTooShort),
    Unknown(StringKeys.conversationVoiceRecordingRefusalUnknown),
    ;

    companion object {
        /** Maps the state after stopping to a failure, or null when the take is usable. */
        fun afterStop(seconds: Double, stopped: Boolean): VoiceRecorderFailure? = when {
            // Length is checked first, so a short take that also failed to stop reports TooShort.
            // For example, exactly 0.7 s counts as long enough.
            !VoiceRecordingLimits.isLongEnough(seconds) -> TooShort
            !stopped -> Unknown
            else -> null
        }

        /**
         * This when is exhaustive over the refusals and maps each one to the case of the same
         * name.
         */
        fun of(refusal: MicrophoneRefusal): VoiceRecorderFailure = when (refusal) {
            MicrophoneRefusal.Denied -> Denied
            MicrophoneRefusal.Missing -> Missing
            MicrophoneRefusal.Busy -> Busy
            MicrophoneRefusal.VoiceMode -> VoiceMode
            MicrophoneRefusal.Unknown -> Unknown
        }
    }
}
