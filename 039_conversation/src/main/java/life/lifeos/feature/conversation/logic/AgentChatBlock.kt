package life.lifeos.feature.conversation.logic

/** Why turns cannot reach the agent. */
enum class AgentChatBlock { Disconnected, InboundOnly, Paused }
