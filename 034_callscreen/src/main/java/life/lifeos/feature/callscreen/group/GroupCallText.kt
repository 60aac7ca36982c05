/*
 * Turns a group call's state into localized text for the live-call scene. `status` shows either a
 * running clock or the text from `stage`. `subtitle` adds the participant count to that clock once
 * the call is connected. `failure`, `closing` and `notice` map enum values to string keys; `stage`
 * localizes those keys itself, and other callers must pass the keys to a `Localizer`. The tile
 * helpers build a display name and a spoken description from one tile's flags.
 */
package life.lifeos.feature.callscreen.group

import java.time.Duration
import java.time.Instant

import life.lifeos.core.format.DurationFormat
import life.lifeos.core.groupcalls.GroupCall
import life.lifeos.core.groupcalls.GroupCallClosing
import life.lifeos.core.groupcalls.GroupCallFailure
import life.lifeos.core.groupcalls.GroupCallNotice
import life.lifeos.core.groupcalls.GroupCallPhase
import life.lifeos.core.groupcalls.GroupCallTile
import life.lifeos.core.groupcalls.MediaRoomConnection
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/** Text and status mapping for the live-call scene. */
internal object GroupCallText {
    /** Participant count, taken from the number of tiles in the call. */
    fun count(call: GroupCall, localizer: Localizer): String = localizer.text(
        StringKeys.conversationGroupCallParticipants,
        mapOf("count" to call.tiles.size),
    )

    /**
     * The clock appears only when the phase is Active, a start time is known and the connection is
     * not Reconnecting; every other case falls back to `stage`. So an Active call that is still
     * Connecting but already has a start time shows the clock, not "connecting".
     */
    fun status(call: GroupCall, localizer: Localizer, now: Instant): String {
        // Copied into a local so that the null check below smart-casts it to non-null for
        // `Duration.between`.
        val startedAt = call.startedAt
        return if (
            call.phase == GroupCallPhase.Active &&
            startedAt != null &&
            call.connection != MediaRoomConnection.Reconnecting
        ) {
            // Whole seconds, with the fraction dropped: started at 10:00:00 and now 10:01:05.8
            // gives 65, which is passed to `DurationFormat.clock`.
            val elapsed = Duration.between(startedAt, now).seconds.toInt()
            DurationFormat.clock(elapsed)
        } else {
            stage(call, localizer)
        }
    }

    /** Active and connected: the call clock plus the participant count. */
    fun subtitle(call: GroupCall, localizer: Localizer, now: Instant): String {
        // Computed first because both branches use it; when the condition below holds, it is the
        // clock text.
        val status = status(call, localizer, now)
        // Stricter than the check in `status`, because it requires Connected. A Connecting call
        // with a start time therefore gets the bare clock and no count.
        return if (
            call.phase == GroupCallPhase.Active &&
            call.connection == MediaRoomConnection.Connected &&
            call.startedAt != null
        ) {
            localizer.text(
                StringKeys.nativeGroupCallSubtitle,
                mapOf("status" to status, "count" to count(call, localizer)),
            )
        } else {
            status
        }
    }

    /** Stage text used when no call clock is shown: joining, the connection
     *  state, the participant count, or the failure or closing reason. */
    fun stage(call: GroupCall, localizer: Localizer): String = when (val phase = call.phase) {
        GroupCallPhase.Joining -> localizer.text(StringKeys.conversationGroupCallStatusJoining)
        // `status` reaches this branch only when no start time exists or the call is reconnecting.
        // A Connected call without a start time shows the participant count here instead of a
        // clock.
        GroupCallPhase.Active -> when (call.connection) {
            MediaRoomConnection.Reconnecting ->
                localizer.text(StringKeys.conversationCallStatusInterrupted)
            MediaRoomConnection.Connecting ->
                localizer.text(StringKeys.conversationCallStatusConnecting)
            MediaRoomConnection.Connected -> count(call, localizer)
        }
        is GroupCallPhase.Failed -> localizer.text(failure(phase.failure))
        is GroupCallPhase.Closed -> localizer.text(closing(phase.closing))
    }

    /**
     * Sorts each failure into one of three groups. Each helper names all but one value of its
     * group and lets its `else` cover the last one, so a value routed to the wrong helper would
     * get that helper's `else` key without any error.
     */
    fun failure(failure: GroupCallFailure) = when (failure) {
        GroupCallFailure.Microphone,
        GroupCallFailure.MicrophoneDenied,
        GroupCallFailure.MicrophoneMissing,
        GroupCallFailure.MicrophoneBusy,
        -> microphoneFailure(failure)
        GroupCallFailure.Busy,
        GroupCallFailure.Unavailable,
        GroupCallFailure.Ended,
        GroupCallFailure.RateLimited,
        -> refusal(failure)
        GroupCallFailure.Network,
        GroupCallFailure.Connection,
        GroupCallFailure.Failed,
        GroupCallFailure.MediaUnavailable,
        -> linkFailure(failure)
    }

    /**
     * Here the `else` branch is reached only by `Microphone`, which gets the generic microphone
     * key.
     */
    private fun microphoneFailure(failure: GroupCallFailure) = when (failure) {
        GroupCallFailure.MicrophoneDenied -> StringKeys.conversationCallFailureMicrophoneDeniedShell
        GroupCallFailure.MicrophoneMissing -> StringKeys.conversationCallFailureMicrophoneMissing
        GroupCallFailure.MicrophoneBusy -> StringKeys.conversationCallFailureMicrophoneBusy
        else -> StringKeys.conversationCallFailureMicrophone
    }

    /**
     * The `else` branch covers `RateLimited`, the only other value that `failure` sends here.
     */
    private fun refusal(failure: GroupCallFailure) = when (failure) {
        GroupCallFailure.Busy -> StringKeys.conversationGroupCallFailureBusy
        GroupCallFailure.Unavailable -> StringKeys.conversationGroupCallFailureUnavailable
        GroupCallFailure.Ended -> StringKeys.conversationGroupCallFailureEnded
        else -> StringKeys.conversationGroupCallFailureRateLimited
    }

    /**
     * The `else` branch covers `Failed`, the only other value that `failure` sends here.
     */
    private fun linkFailure(failure: GroupCallFailure) = when (failure) {
        GroupCallFailure.Network -> StringKeys.conversationGroupCallFailureNetwork
        GroupCallFailure.Connection -> StringKeys.conversationGroupCallFailureConnection
        GroupCallFailure.MediaUnavailable -> StringKeys.conversationGroupCallFailureMediaUnavailable
        else -> StringKeys.conversationGroupCallFailureFailed
    }

    /**
     * Returns a key, not text; `stage` localizes it for Closed calls.
     */
    fun closing(closing: GroupCallClosing) = when (closing) {
        GroupCallClosing.Replaced -> StringKeys.conversationGroupCallClosedReplaced
        GroupCallClosing.Removed -> StringKeys.conversationGroupCallClosedRemoved
        GroupCallClosing.Ended -> StringKeys.conversationGroupCallClosedEnded
        GroupCallClosing.LeftGroup -> StringKeys.conversationGroupCallClosedLeftGroup
        GroupCallClosing.LeaseLost -> StringKeys.conversationGroupCallClosedLeaseLost
    }

    /**
     * Returns a string key; the caller must localize it.
     */
    fun notice(notice: GroupCallNotice) = when (notice) {
        GroupCallNotice.CameraUnavailable,
        GroupCallNotice.CameraFailed,
        GroupCallNotice.CameraLost,
        GroupCallNotice.CameraSwitchFailed,
        -> cameraNotice(notice)
        GroupCallNotice.MicrophoneLost,
        GroupCallNotice.MicrophoneInterrupted,
        GroupCallNotice.MicrophoneSwitchFailed,
        -> microphoneNotice(notice)
        GroupCallNotice.EndFailed -> StringKeys.conversationGroupCallNoticeEndFailed
        GroupCallNotice.AlreadyInCall -> StringKeys.conversationGroupCallNoticeAlreadyInCall
    }

    /**
     * The `else` branch covers `CameraSwitchFailed`, the only other value that `notice` sends
     * here.
     */
    private fun cameraNotice(notice: GroupCallNotice) = when (notice) {
        GroupCallNotice.CameraUnavailable -> StringKeys.conversationCallNoticeCameraUnavailable
        GroupCallNotice.CameraFailed -> StringKeys.conversationCallNoticeCameraFailed
        GroupCallNotice.CameraLost -> StringKeys.conversationCallNoticeCameraLost
        else -> StringKeys.conversationCallNoticeCameraSwitchFailed
    }

    /**
     * The `else` branch covers `MicrophoneSwitchFailed`, the only other value that `notice` sends
     * here.
     */
    private fun microphoneNotice(notice: GroupCallNotice) = when (notice) {
        GroupCallNotice.MicrophoneLost -> StringKeys.conversationCallNoticeMicrophoneLost
        GroupCallNotice.MicrophoneInterrupted -> StringKeys.conversationCallNoticeMicrophoneInterrupted
        else -> StringKeys.conversationCallNoticeMicrophoneSwitchFailed
    }

    /**
     * True only for a Failed phase whose failure is MicrophoneDenied. For any other phase `as?`
     * yields null, which never equals that value, so the result is false.
     */
    fun needsSettings(call: GroupCall): Boolean =
        (call.phase as? GroupCallPhase.Failed)?.failure == GroupCallFailure.MicrophoneDenied

    // MARK: - Tile text

    /**
     * Tile name: the tile's name, empty when missing, or the localized `You` for local.
     */
    fun name(tile: GroupCallTile, localizer: Localizer): String = when {
        // The local tile always gets the localized "You" and ignores its own `name`.
        tile.isLocal -> localizer.text(StringKeys.conversationGroupCallYou)
        else -> tile.name.orEmpty()
    }

    /**
     * Spoken description of one tile: who (or their screen share), muted, speaking.
     */
    fun describe(tile: GroupCallTile, localizer: Localizer): String {
        // This may be empty for a remote tile without a name.
        val who = name(tile, localizer)
        val parts = buildList {
            // The sharing text replaces the plain name; it is added even when the name is empty.
            if (tile.sharesScreen) {
                add(localizer.text(StringKeys.conversationGroupCallSharing, mapOf("name" to who)))
            } else if (who.isNotEmpty()) {
                add(who)
            }
            // Muted and speaking are independent, so both can appear together, e.g. "<name>,
            // <muted>, <speaking>".
            if (!tile.micEnabled) add(localizer.text(StringKeys.conversationGroupCallMuted))
            if (tile.speaking) add(localizer.text(StringKeys.nativeGroupCallSpeaking))
        }
        // An unnamed, unmuted, silent remote tile that is not sharing gives an empty list, and so
        // an empty string.
        return parts.joinToString(", ")
    }
}
