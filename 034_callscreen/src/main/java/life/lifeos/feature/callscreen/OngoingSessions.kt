package life.lifeos.feature.callscreen

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.groupcalls.GroupCall
import life.lifeos.core.voicemode.VoiceModeCenter
import life.lifeos.core.voicemode.VoiceModeState

/**
 * Builds the [OngoingSession] for each kind of live session: a 1:1 call, a group call and the
 * voice mode loop.
 */
internal object OngoingSessions {

    fun oneToOne(services: AppServices, first: ActiveCall): OngoingSession =
        OngoingSession(
            id = first.callId,
            first = OngoingCallNotice.of(first, services.localizer),
            // The active call narrowed to a notice while it is ongoing, or nothing.
            notices = services.calls.call.map { call ->
                if (call != null && OngoingCall.isOngoing(call)) {
                    OngoingCallNotice.of(call, services.localizer)
                } else {
                    // Emitting null once the call stops being ongoing signals the session has
                    // ended.
                    null
                }
            },
        )

    /**
     * Keyed by groupId, so a call in room "r1" is kept under "group:r1".
     */
    fun group(services: AppServices, first: GroupCall): OngoingSession =
        OngoingSession(
            id = groupId(first),
            first = OngoingCallNotice.of(first, services.localizer),
            // The group call narrowed to a notice while it is ongoing, or nothing.
            notices = services.groupCalls.call.map { call ->
                if (call != null && OngoingCall.isGroupOngoing(call)) {
                    OngoingCallNotice.of(call, services.localizer)
                } else {
                    null
                }
            },
            leave = services.groupCalls.center::leave,
        )

    /**
     * The agent-conversation voice loop, built as a session like the calls.
     *
     * Returns null when the current state yields no notice.
     */
    fun voiceMode(services: AppServices, center: VoiceModeCenter): OngoingSession? {
        // Null when the state has no room or that room is not found.
        fun agentFor(state: VoiceModeState): String? =
            state.roomId?.let { services.rooms.room(it)?.title }

        // Returns before building any flow when the current state yields no notice.
        val initial = OngoingCallNotice.voiceMode(
            center.state.value,
            agentFor(center.state.value),
            services.localizer,
        ) ?: return null

        // Rooms are combined only to re-emit, and their value is ignored: agentFor reads the room
        // list itself, so renaming the agent's room refreshes the notice's title.
        val live = combine(center.state, services.rooms.rooms) { state, _ ->
            OngoingCallNotice.voiceMode(state, agentFor(state), services.localizer)
        }
        // End joins the launched end job, so callers resume only after voice mode has finished
        // ending.
        return OngoingSession(
            id = VOICE_MODE_ID,
            first = initial,
            notices = live,
            leave = { center.launchEnd().join() },
            watcher = { running, view -> center.backgroundService(running, view) },
            toggleMute = center::toggleMute,
        )
    }

    /** The id a group session is kept under, derived from its room. */
    fun groupId(call: GroupCall): String = "group:${call.roomId}"

    private const val VOICE_MODE_ID = "voice-mode"
}
