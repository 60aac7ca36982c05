package life.lifeos.feature.roomlist.create

/** 创建 agent 的去向。 */
enum class AgentDestination { Chat, Group }
