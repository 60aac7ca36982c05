/*
 * Decides, from a GroupCallSituation, whether the conversation may start a group call and what bar
 * to show for a watched call. Both paths first pass the offers gate: the feature is enabled, the
 * room is a people group, and the watched entry is available. Starting also needs no watched call
 * and the user not already in this room's call. The bar needs a watched call and takes its action
 * from how the user's own call relates to it.
 */
package life.lifeos.feature.conversation.groupcall

import java.time.Duration
import java.time.Instant
import life.lifeos.core.contracts.ActiveGroupCall
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.featurekit.isPeopleGroup
import life.lifeos.core.format.ServerDate
import life.lifeos.core.groupcalls.GroupCall
import life.lifeos.core.groupcalls.GroupCallIdentifier
import life.lifeos.core.groupcalls.GroupCallPhase

internal object GroupCallEntry {

    fun canStart(situation: GroupCallSituation): Boolean =
        offers(situation) &&
            situation.watched?.call == null &&
            !isHere(situation.own, situation.room)

    fun bar(situation: GroupCallSituation): GroupCallBar? {
        if (!offers(situation)) return null
        val call = situation.watched?.call ?: return null
        return GroupCallBar(
            callId = call.callId,
            media = call.media,
            participants = call.participants,
            startedAt = ServerDate.parse(call.startedAt),
            action = action(call, situation),
        )
    }

    /**
     * True only while the user's own call is in this room and is Joining or Active; any other
     * phase counts as not here.
     */
    fun isHere(own: GroupCall?, room: RoomInfo?): Boolean =
        own != null &&
            room != null &&
            own.roomId == room.id &&
            (own.phase == GroupCallPhase.Joining || own.phase == GroupCallPhase.Active)

    /**
     * The result is clamped at zero, so a start time 5 seconds ahead of the local clock shows 0,
     * not -5.
     */
    fun elapsedSeconds(startedAt: Instant?, now: Instant): Int? =
        startedAt?.let { Duration.between(it, now).seconds.toInt().coerceAtLeast(0) }

    private fun offers(situation: GroupCallSituation): Boolean {
        if (!situation.enabled) return false
        val room = situation.room ?: return false
        if (!room.isPeopleGroup) return false
        val watched = situation.watched ?: return false
        return watched.available
    }

    /**
     * Order matters: Return wins over MoveHere when the user is here in the same call, even if
     * call.joined is true.
     */
    private fun action(call: ActiveGroupCall, situation: GroupCallSituation): BarAction = when {
        isHere(situation.own, situation.room) && isSameCall(situation.own, call) ->
            BarAction.Return

        call.joined -> BarAction.MoveHere
        else -> BarAction.Join
    }

    private fun isSameCall(own: GroupCall?, call: ActiveGroupCall): Boolean {
        // With no own call id, the two calls count as the same, so being here is enough for
        // Return.
        val ownId = own?.callId ?: return true
        return GroupCallIdentifier.same(ownId, call.callId)
    }
}
