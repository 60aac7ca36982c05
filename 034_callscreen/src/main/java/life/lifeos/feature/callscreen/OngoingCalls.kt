package life.lifeos.feature.callscreen

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.groupcalls.GroupCall

/**
 * Keeps only the calls that [OngoingCall.isOngoing] reports as live, and
 * coalesces consecutive emissions of the same call by its id.
 */
fun Flow<ActiveCall>.ongoingCalls(): Flow<ActiveCall> = mapNotNull { call ->
  call?.takeIf { OngoingCall.isOngoing(it) }
}.distinctUntilChangedBy { it.callId }

/**
 * Maps each group-call room to itself while [OngoingCall.isGroupOngoing]
 * reports it as live and to `null` otherwise, coalesces consecutive
 * emissions by room id (with `null` as its own key), and drops the `null`s.
 */
fun Flow<GroupCall?>.ongoingRooms(): Flow<GroupCall> =
  map { call -> call?.takeIf { OngoingCall.isGroupOngoing(it) } }.distinctUntilChangedBy { it?.roomId }.filterNotNull()
