package life.lifeos.feature.conversation.logic

/** Why outbound is paused, for naming it. */
enum class AgentPause { Link, Integration }
