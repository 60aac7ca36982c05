package life.lifeos.core.groupcalls

import life.lifeos.core.network.ApiError

/**
 * The pure, platform-free rules that classify server signals and transport endings into
 * user-visible or lifecycle outcomes.
 */
internal object GroupCallRefusal {

    /** Maps a failed join to the failure shown to the user. */
    fun joinFailure(error: Throwable): GroupCallFailure = when (val e = ApiError.wrap(error)) {
        // A transport error surfaces as a network failure.
        is ApiError.Transport -> GroupCallFailure.Network
        is ApiError.Failure -> joining[e.failure.code] ?: GroupCallFailure.Failed
        else -> GroupCallFailure.Failed
    }

    /**
     * Whether a keepalive failure closes the screen and how. `null` when the error is not a
     * server failure or its code is not one that closes the call.
     */
    fun keepaliveClosing(error: Throwable): GroupCallClosing? {
        // Transport and other non-server errors give null, so a keepalive that cannot reach the
        // server never decides the closing by itself.
        val failure = ApiError.wrap(error) as? ApiError.Failure ?: return null
        return keepalive[failure.failure.code]
    }

    /**
     * Any error besides these three, including non-media ones, maps to the generic microphone
     * failure.
     */
    fun captureFailure(error: Throwable): GroupCallFailure = when (error) {
        MediaRoomFailure.MicrophoneDenied -> GroupCallFailure.MicrophoneDenied
        MediaRoomFailure.MicrophoneMissing -> GroupCallFailure.MicrophoneMissing
        MediaRoomFailure.MicrophoneBusy -> GroupCallFailure.MicrophoneBusy
        else -> GroupCallFailure.Microphone
    }

    /**
     * Only a network end yields Lost; the other three ends each map to a closing reason.
     */
    fun mediaOutcome(end: MediaRoomEnd): MediaOutcome = when (end) {
        MediaRoomEnd.Network -> MediaOutcome.Lost
        MediaRoomEnd.Replaced -> MediaOutcome.Closing(GroupCallClosing.Replaced)
        MediaRoomEnd.Removed -> MediaOutcome.Closing(GroupCallClosing.Removed)
        MediaRoomEnd.Closed -> MediaOutcome.Closing(GroupCallClosing.Ended)
    }

    sealed interface MediaOutcome {
        data object Lost : MediaOutcome
        data class Closing(val closing: GroupCallClosing) : MediaOutcome
    }

    /**
     * Codes absent from this map fall back to GroupCallFailure.Failed.
     */
    private val joining = mapOf(
        "call_busy" to GroupCallFailure.Busy,
        "call_ended" to GroupCallFailure.Ended,
        "unknown_room" to GroupCallFailure.Unavailable,
        "unknown_call" to GroupCallFailure.Unavailable,
        // A direct room is reported as "call not available".
        "call_not_group" to GroupCallFailure.Unavailable,
        "forbidden_call_signal" to GroupCallFailure.Unavailable,
        "call_media_unavailable" to GroupCallFailure.MediaUnavailable,
        "call_rate_limited" to GroupCallFailure.RateLimited,
    )

    /**
     * The same code can mean something different here than on join: "unknown_call" becomes
     * LeftGroup, not Unavailable. Codes absent from this map give null and do not close the call.
     */
    private val keepalive = mapOf(
        "call_answered_elsewhere" to GroupCallClosing.Replaced,
        "unknown_call" to GroupCallClosing.LeftGroup,
        "call_ended" to GroupCallClosing.Ended,
        "call_not_joined" to GroupCallClosing.LeaseLost,
    )
}
