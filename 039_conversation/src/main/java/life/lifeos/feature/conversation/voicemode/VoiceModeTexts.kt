package life.lifeos.feature.conversation.voicemode

import life.lifeos.core.contracts.VoiceModeNotice
import life.lifeos.core.contracts.VoiceModeNoticeKind
import life.lifeos.core.contracts.VoiceModeStage
import life.lifeos.core.contracts.VoiceModeUnavailableReason
import life.lifeos.core.featurekit.voicemode.VoiceStageText
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * The string keys for voice mode.
 */
object VoiceModeTexts {
    /** The panel's own notices: the system refused to keep running in the background, the camera closed, a clarify awaits. */
    val BACKGROUND: StringKey = StringKeys.nativeVoiceModeOemBackgroundBody
    val CAMERA_CLOSED: StringKey = StringKeys.voiceModeSightOff
    val REPLY_HINT: StringKey = StringKeys.voiceModeReplyHint

    /**
     * Stage wording comes from the shared featurekit text, so it is defined in one place.
     */
    fun stage(stage: VoiceModeStage): StringKey = VoiceStageText.stage(stage)

    /**
     * Only these three stages count as busy; any other stage, including ones added later, reads as
     * idle.
     */
    fun busy(stage: VoiceModeStage): Boolean =
        stage == VoiceModeStage.Connecting ||
            stage == VoiceModeStage.Thinking ||
            stage == VoiceModeStage.Working

    /**
     * An Unknown reason and a missing reason both get the generic copy, so the user always sees
     * some text.
     */
    fun unavailable(reason: VoiceModeUnavailableReason?): StringKey =
        when (reason) {
            VoiceModeUnavailableReason.Disabled -> StringKeys.voiceModeUnavailableDisabled
            VoiceModeUnavailableReason.RoomNotSupported -> StringKeys.voiceModeUnavailableRoomNotSupported
            VoiceModeUnavailableReason.QuotaExhausted -> StringKeys.voiceModeUnavailableQuotaExhausted
            VoiceModeUnavailableReason.Capacity -> StringKeys.voiceModeUnavailableCapacity
            VoiceModeUnavailableReason.TenantInactive -> StringKeys.voiceModeUnavailableTenantInactive
            VoiceModeUnavailableReason.AgentUnavailable -> StringKeys.voiceModeUnavailableAgentUnavailable
            is VoiceModeUnavailableReason.Unknown,
            null,
            -> StringKeys.voiceModeUnavailableUnknown
        }

    /**
     * Voice-mode failures minted on the client, mapped to their public reason
     * copy. Returns null for any code that is not one of these, so [refusal]
     * falls through to its other sources.
     */
    fun clientRefusal(code: String?): StringKey? =
        when (code) {
            "voice_mode_call_in_progress" -> StringKeys.voiceModeUnavailableDuringCall
            "voice_mode_relay_unavailable" -> StringKeys.voiceModeEndReasonRelayUnavailable
            "voice_mode_client_network_lost" -> StringKeys.voiceModeEndReasonClientNetworkLost
            else -> null
        }

    /**
     * The public copy for a voice-mode refusal: the client-minted reason first
     * (see [clientRefusal]), then the server's `errors.CODE` message, then the
     * unknown fallback.
     * [known] reports whether an `errors.CODE` key exists, so a code this build
     * does not know yet does not leak through.
     */
    fun refusal(
        code: String?,
        known: (StringKey) -> Boolean,
    ): StringKey =
        clientRefusal(code)
            ?: code?.let { StringKey("errors.$it") }?.takeIf(known)
            ?: StringKeys.voiceModeUnavailableUnknown

    /**
     * Null, meaning no notice text, when there is no notice or its kind is Unknown.
     */
    fun notice(notice: VoiceModeNotice?): StringKey? =
        when (notice?.kind) {
            VoiceModeNoticeKind.LimitSoon -> StringKeys.voiceModeLimitSoon
            VoiceModeNoticeKind.ProviderSwitched -> StringKeys.voiceModeProviderSwitched
            is VoiceModeNoticeKind.Unknown,
            null,
            -> null
        }
}
