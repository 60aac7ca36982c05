package life.lifeos.core.groupcalls

import life.lifeos.core.contracts.GroupCallJoin

/**
 * Forwarder tied to one attempt: each event checks that its attempt is still current
 * and releases it on a terminal phase, so a superseded or closed attempt cannot keep
 * or reach the published state.
 */
internal class CenterObserver(private val center: GroupCallCenter) : ParticipationObserver {

    private inline fun whenCurrent(source: GroupCallParticipation, action: () -> Unit) {
        // Compared by identity, so events from a superseded or already released attempt are
        // dropped, even if an equal participation is current.
        if (source === center.participation) action()
    }

    override fun joined(source: GroupCallParticipation, join: GroupCallJoin) = whenCurrent(source) {
        center.update { copy(roomTitle = join.roomTitle, media = join.media, callId = join.callId, canEnd = join.canEnd) }
    }

    override fun active(source: GroupCallParticipation) = whenCurrent(source) {
        // The start time is read once, before the update, so the phase and its start time are
        // published together.
        val now = center.now()
        center.update { copy(phase = GroupCallPhase.Active, startedAt = now) }
    }

    override fun room(source: GroupCallParticipation, state: MediaRoomState) = whenCurrent(source) {
        center.update { copy(connection = state.connection, participants = state.participants) }
    }

    override fun devices(source: GroupCallParticipation, devices: LocalDevices) = whenCurrent(source) {
        // Kept on the center as well as published, so the last confirmed devices stay available
        // apart from the screen state.
        center.confirmedDevices = devices
        center.update { copy(devices = devices) }
    }

    override fun notice(source: GroupCallParticipation, notice: GroupCallNotice) = whenCurrent(source) {
        center.notify(notice)
    }

    override fun failed(source: GroupCallParticipation, failure: GroupCallFailure) = whenCurrent(source) {
        // Released first, so any later event from this attempt fails the identity check.
        close()
        // A failure is always published un-minimized.
        center.update { copy(phase = GroupCallPhase.Failed(failure), minimized = false) }
    }

    override fun closed(source: GroupCallParticipation, closing: GroupCallClosing?) = whenCurrent(source) {
        close()
        // Without closing details the screen clears at once; otherwise the Closed phase shows
        // until the expiry runs, and that job is kept on the center.
        if (closing == null) {
            center.clearScreen()
        } else {
            center.update { copy(phase = GroupCallPhase.Closed(closing)) }
            center.closingJob = center.expire { center.clearScreen() }
        }
    }

    // Drops the current attempt and its confirmed devices from the center.
    private fun close() {
        center.participation = null
        center.confirmedDevices = null
    }
}
