package life.lifeos.desktop.notify

import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.calls.CallEnd
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/** Desktop notices for incoming calls: one ringing notice per call and one
 * missed-call notice per call, both only while the window is unfocused.
 * [next] is a polling notifier — the caller supplies the call state and the
 * focus state, so it stays testable without a window. */
class IncomingCallNotices(private val localizer: Localizer) {
    /**
     * Each field remembers only the latest call id, so each notice fires at most once per call.
     * Ringing and missed are tracked separately so one never blocks the other.
     */
    private var notifiedCallId: String? = null
    private var missedCallId: String? = null

    /** The notice to show for the current call state, if any. */
    fun next(call: ActiveCall?, windowFocused: Boolean): DesktopNotice? {
        // Focus is checked on every call, not latched.
        if (call == null || !call.incoming || windowFocused) return null
        // Every phase except Ringing goes to missed, which acts only on Ended.
        return when (call.phase) {
            ActiveCall.Phase.Ringing -> ringing(call)
            else -> missed(call)
        }
    }

    /** The ring alert, once per call id. */
    private fun ringing(call: ActiveCall): DesktopNotice? {
        if (call.callId == notifiedCallId) return null
        notifiedCallId = call.callId
        return DesktopNotice(null, title(call), media(call.media))
    }

    /** The missed-call notice: a call the remote side ended before it ever connected. */
    private fun missed(call: ActiveCall): DesktopNotice? {
        val ended = call.phase as? ActiveCall.Phase.Ended ?: return null
        // Only a call the remote side ended without ever connecting counts as missed. The id is
        // recorded only when a notice is returned, so a focused poll leaves it unrecorded and a
        // later unfocused poll still alerts.
        if (ended.reason != CallEnd.RemoteEnded || call.connectedAt != null ||
            call.callId == missedCallId
        ) return null
        missedCallId = call.callId
        val wording =
            if (call.media == CallMedia.Video) StringKeys.conversationCallRecordMissedVideo
            else StringKeys.conversationCallRecordMissed
        // The missed notice carries the room id. The ringing notice passes null.
        return DesktopNotice(call.roomId, title(call), localizer.text(wording))
    }

    private fun title(call: ActiveCall) =
        call.peerName ?: localizer.text(StringKeys.conversationCallIncoming)

    private fun media(media: CallMedia) =
        localizer.text(if (media == CallMedia.Video) StringKeys.conversationCallVideo else StringKeys.conversationCallAudio)
}
