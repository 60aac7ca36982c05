package life.lifeos.core.voicemode

import java.util.LinkedHashMap

/**
 * Which agent in the room the voice surfaces bind to.
 *
 * Resolved from room membership plus the attributes each agent publishes: the most recent primary agent
 * wins; with no primary, the most recent one to join; with no agent in the room, the default view.
 */
internal class VoiceAgents {
    // Insertion order is join order: last = most recent.
    private val present = LinkedHashMap<String, Map<String, String>>()

    /** Apply a join/update and return the resolved view. */
    fun joined(identity: String, attributes: Map<String, String>): VoiceAgentView {
        // Putting an existing identity again keeps its original place, so an attribute update does
        // not make that agent the most recent.
        present[identity] = attributes
        return view()
    }

    /** Apply a departure and return the resolved view. */
    fun left(identity: String): VoiceAgentView {
        present.remove(identity)
        return view()
    }

    fun view(): VoiceAgentView {
        val owner = owner() ?: return VoiceAgentView()
        // getValue cannot throw here because owner is always a key of present.
        return VoiceAgentView.of(present.getValue(owner))
    }

    /** The agent voice binds to, or null when none is present. */
    fun owner(): String? {
        // Among several primaries, the latest to join wins.
        val primary = present.entries.lastOrNull { it.value["lifeos.voice.primary"] == "1" }
        return primary?.key ?: present.keys.lastOrNull()
    }

    private companion object {
        @Deprecated("Primary attribute value")
        const val PRIMARY = "1"
    }
}
