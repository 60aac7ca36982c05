/*
 * Decides, for a room, its current execution and an agent profile, whether a send runs the agent,
 * whether commands are ready, and what admission state the agent is in. `of` computes all three,
 * and `sendBlocked` combines the run flag with admission.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.AgentStatus
import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose

data class ComposerAgentDecision(
    internal val admission: AgentAdmission,
    val runsAgent: Boolean,
    val commandsReady: Boolean,
) {
    /**
     * Whether send must stop: the agent would run but is neither ready nor
     * uncertain. Commands do not enter this.
     */
    val sendBlocked: Boolean get() = runsAgent && admission != AgentAdmission.Ready && admission != AgentAdmission.Uncertain

    companion object {
        fun of(room: RoomInfo?, execution: RoomExecution?, profile: AgentProfile): ComposerAgentDecision {
            val humanGroup = room?.purpose == RoomInfoPurpose.Group
            val admission = admission(room = room, execution = execution, profile = profile)
            // A group room never runs the agent here, even when canRunAgent is true.
            val runsAgent = !humanGroup && room?.canRunAgent == true
            // Only an Agent room depends on its profile's agent being Ready; every other purpose,
            // or a null room, reports commands ready.
            val commandsReady = if (room?.purpose == RoomInfoPurpose.Agent) profile.agent?.status == AgentStatus.Ready else true
            return ComposerAgentDecision(
                admission = admission,
                runsAgent = runsAgent,
                commandsReady = commandsReady,
            )
        }

        private fun admission(
            room: RoomInfo?,
            execution: RoomExecution?,
            profile: AgentProfile,
        ): AgentAdmission = when {
            // The first matching branch wins, so each check outranks those below it.
            room == null -> AgentAdmission.Loading
            // Groups are judged by hasAgent, other rooms by canRunAgent; only an explicit false
            // yields NoAgent.
            when (room.purpose) {
                RoomInfoPurpose.Group -> room.hasAgent
                else -> room.canRunAgent
            } == false -> AgentAdmission.NoAgent
            // An uncertain execution is reported before any profile state.
            execution?.status == ExecutionStatus.Uncertain -> AgentAdmission.Uncertain
            // Non-Agent rooms never consult the profile.
            room.purpose != RoomInfoPurpose.Agent -> AgentAdmission.Ready
            // A profile failure is reported even when its agent status is Ready.
            profile.failure != null -> AgentAdmission.ProfileError(profile.failure)
            profile.agent?.status == AgentStatus.Ready -> AgentAdmission.Ready
            else -> AgentAdmission.NotReady
        }
    }
}
