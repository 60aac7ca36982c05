package life.lifeos.core.livekitmedia

import life.lifeos.core.livekitffi.FfiParticipant
import life.lifeos.core.voicemode.VoiceRoomSignal

/**
 * Tracks the agents in the voice room by identity and attributes. A new or
 * changed member becomes a [VoiceRoomSignal.Agent] update, a member that is gone
 * becomes a [VoiceRoomSignal.AgentLeft].
 */

public class VoiceRoomAgents {
    private var known: Map<String, Map<String, String>> = emptyMap()

    /** Membership diff -> signals (departures first). */
    @Synchronized
    public fun changes(present: List<FfiParticipant>): List<VoiceRoomSignal> {
        // With duplicate identities, the later entry's attributes win.
        val next = present.associate { it.identity to it.attributes }
        val out = buildList {
            // Departures come first: these identities are known but absent from this list.
            for (identity in known.keys - next.keys) add(VoiceRoomSignal.AgentLeft(identity))
            for ((identity, attributes) in next) {
                // An unseen identity compares against null, so it always emits; unchanged
                // attributes emit nothing. Example: known {a, b}, present [b changed, c] gives
                // AgentLeft(a), Agent(b), Agent(c).
                if (known[identity] != attributes) {
                    add(VoiceRoomSignal.Agent(identity, attributes))
                }
            }
        }
        // Replaced wholesale, so "last" in owner() follows the order of the latest list.
        known = next
        return out
    }

    /**
     * The agent that owns the room: the last agent with an explicit PRIMARY mark
     * wins, else the last known agent.
     */
    @Synchronized
    public fun owner(): String? = known.entries
        .lastOrNull { it.value["lifeos.voice.primary"] == PRIMARY }?.key
        ?: known.keys.lastOrNull()

    private companion object {
        /** Value of the `lifeos.voice.primary` attribute that marks the primary agent. */
        const val PRIMARY = "1"
    }
}
