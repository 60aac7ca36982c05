package life.lifeos.feature.callscreen

import java.time.Duration
import java.time.Instant
import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.calls.CallEnd
import life.lifeos.core.calls.CallNotice
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.format.DurationFormat
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * The full-screen call's string decisions.
 *
 * Pure over the published [ActiveCall]; every line is resolved through [StringKeys].
 */
internal object CallText {
    /**
     * Shared by the failure mapping and needsSettings, so the settings hint goes with exactly the
     * line that names a denied microphone.
     */
    private const val MICROPHONE_DENIED = "microphone_denied"

    /** The call's media as a label: video or audio call. */
    fun media(
        media: CallMedia,
        localizer: Localizer,
    ): String =
        localizer.text(
            if (media == CallMedia.Video) StringKeys.conversationCallVideo else StringKeys.conversationCallAudio,
        )

    /** The incoming-call line for the call's media. */
    fun incoming(
        media: CallMedia,
        localizer: Localizer,
    ): String =
        localizer.text(
            if (media == CallMedia.Video) StringKeys.nativeCallIncomingVideo else StringKeys.nativeCallIncomingAudio,
        )

    /**
     * The large identity line: the peer's name, or the call's media when the peer has none.
     */
    fun title(
        call: ActiveCall,
        localizer: Localizer,
    ): String = call.peerName ?: media(call.media, localizer)

    /** The elapsed clock while active; the stage line otherwise. */
    fun status(
        call: ActiveCall,
        localizer: Localizer,
        now: Instant,
    ): String {
        val phase = call.phase
        if (phase is ActiveCall.Phase.Active) {
            // Whole seconds since the call became active. For example, 65.9 s elapsed gives 65,
            // which the clock format then renders.
            val seconds = Duration.between(phase.since, now).seconds.toInt()
            return DurationFormat.clock(seconds)
        }
        return stage(call, localizer)
    }

    /**
     * Like [status], but an active call's elapsed clock is wrapped in a labelled line.
     */
    fun screenStatus(
        call: ActiveCall,
        localizer: Localizer,
        now: Instant,
    ): String =
        if (call.phase is ActiveCall.Phase.Active) {
            // Reuses status so the labelled line holds the same clock as the bare one, passed in
            // as the "duration" placeholder.
            val elapsed = status(call, localizer, now)
            localizer.text(StringKeys.nativeCallsStatusActiveElapsed, mapOf("duration" to elapsed))
        } else {
            stage(call, localizer)
        }

    /** The state line for the call's current phase. */
    fun stage(
        call: ActiveCall,
        localizer: Localizer,
    ): String =
        when (val phase = call.phase) {
            // Inviting and Ringing show the same line.
            ActiveCall.Phase.Inviting, ActiveCall.Phase.Ringing ->
                localizer.text(StringKeys.conversationCallStatusInviting)
            ActiveCall.Phase.Connecting ->
                localizer.text(StringKeys.conversationCallStatusConnecting)
            ActiveCall.Phase.Interrupted ->
                localizer.text(StringKeys.conversationCallStatusInterrupted)
            is ActiveCall.Phase.Active ->
                localizer.text(StringKeys.conversationCallStatusActive)
            is ActiveCall.Phase.Ended ->
                end(phase.reason, localizer) ?: quietEnd(phase.reason, localizer)
        }

    /**
     * The line shown for an ending that [end] gives no reason for.
     */
    fun quietEnd(
        reason: CallEnd,
        localizer: Localizer,
    ): String =
        localizer.text(
            when (reason) {
                // These two endings get their own line even though end gives null for them. Every
                // other null ending gets the generic ended line.
                CallEnd.AnsweredElsewhere -> StringKeys.errorsCallAnsweredElsewhere
                CallEnd.DeclinedElsewhere -> StringKeys.nativeCallsDeclinedElsewhere
                else -> StringKeys.conversationCallFailureEnded
            },
        )

    /**
     * Why a call ended; null for hangups, declines and endings handled on another device.
     */
    fun end(
        reason: CallEnd,
        localizer: Localizer,
    ): String? =
        when (reason) {
            // No else branch, so a new CallEnd case will not compile until it is placed here or in
            // the null group.
            CallEnd.Busy -> localizer.text(StringKeys.conversationCallFailureBusy)
            CallEnd.Unavailable -> localizer.text(StringKeys.conversationCallFailureUnavailable)
            is CallEnd.Failed -> localizer.text(failure(reason.reason))
            // Null makes stage fall back to quietEnd.
            CallEnd.RemoteEnded,
            CallEnd.HungUp,
            CallEnd.Declined,
            CallEnd.AnsweredElsewhere,
            CallEnd.DeclinedElsewhere,
            -> null
        }

    /** Whether the ending points to the device settings: only a denied microphone does. */
    fun needsSettings(reason: CallEnd): Boolean = (reason as? CallEnd.Failed)?.reason == MICROPHONE_DENIED

    /** The on-canvas line a call notice maps to. */
    fun notice(
        notice: CallNotice,
        localizer: Localizer,
    ): String =
        localizer.text(
            when (notice) {
                // Exhaustive over CallNotice, so a new notice must be given a key before this
                // compiles.
                CallNotice.CameraUnavailable -> StringKeys.conversationCallNoticeCameraUnavailable
                CallNotice.CameraLost -> StringKeys.conversationCallNoticeCameraLost
                CallNotice.CameraFailed -> StringKeys.conversationCallNoticeCameraFailed
                CallNotice.CameraSwitchFailed -> StringKeys.conversationCallNoticeCameraSwitchFailed
                CallNotice.MicrophoneLost -> StringKeys.conversationCallNoticeMicrophoneLost
                CallNotice.MicrophoneInterrupted -> StringKeys.conversationCallNoticeMicrophoneInterrupted
            },
        )

    /** The ending reason of a phase, or [CallEnd.HungUp] for a call that is not ended yet. */
    fun endReason(call: ActiveCall): CallEnd {
        // Any phase that is not Ended reports HungUp.
        val phase = call.phase as? ActiveCall.Phase.Ended
        return phase?.reason ?: CallEnd.HungUp
    }

    /** Maps a failure reason code to its string key. Unknown codes fall back to the generic failure line. */
    private fun failure(reason: String): StringKey =
        when (reason) {
            "connection" -> StringKeys.conversationCallFailureConnection
            "no_relay" -> StringKeys.nativeCallsNoRelay
            "person_privacy_restricted" -> StringKeys.errorsPersonPrivacyRestricted
            "microphone" -> StringKeys.conversationCallFailureMicrophone
            // A denied microphone gets its own line, separate from "microphone", and it is the
            // only code needsSettings matches.
            MICROPHONE_DENIED -> StringKeys.conversationCallFailureMicrophoneDeniedShell
            "person_blocked" -> StringKeys.errorsPersonBlocked
            "network" -> StringKeys.conversationCallFailureNetwork
            else -> StringKeys.conversationCallFailureFailed
        }
}
