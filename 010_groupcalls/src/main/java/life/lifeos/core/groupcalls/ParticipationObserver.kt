/*
 * Receives a participation's outputs for rendering: join, activation, room and device state,
 * notices, failure and close. Each call passes the participation it came from, so one observer can
 * serve several.
 */
package life.lifeos.core.groupcalls

import life.lifeos.core.contracts.GroupCallJoin

/** Render-facing outputs of a participation. */
interface ParticipationObserver {
    fun joined(source: GroupCallParticipation, join: GroupCallJoin)
    fun active(source: GroupCallParticipation)
    fun room(source: GroupCallParticipation, state: MediaRoomState)
    fun devices(source: GroupCallParticipation, devices: LocalDevices)
    fun notice(source: GroupCallParticipation, notice: GroupCallNotice)
    fun failed(source: GroupCallParticipation, failure: GroupCallFailure)
    fun closed(source: GroupCallParticipation, closing: GroupCallClosing?)
}
