package life.lifeos.feature.callscreen

import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.groupcalls.GroupCall
import life.lifeos.feature.callscreen.group.GroupCallScreenPolicy

/**
 * Whether there is currently a 1:1 call in progress: one that is not over and is not an incoming
 * call that is still ringing. Group calls are judged by [GroupCallScreenPolicy].
 */
object OngoingCall {

  /**
   * An outgoing call that is still ringing counts as ongoing; only an incoming call still ringing
   * does not. A null call is never ongoing.
   */
  fun isOngoing(call: ActiveCall?): Boolean =
    call != null && !call.isOver() && !(call.incoming && call.phase == ActiveCall.Phase.Ringing)

  fun isGroupOngoing(call: GroupCall?): Boolean = GroupCallScreenPolicy.isLive(call)
}
