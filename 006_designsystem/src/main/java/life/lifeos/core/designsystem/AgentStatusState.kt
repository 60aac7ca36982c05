package life.lifeos.core.designsystem

/** 右侧 Agent 状态条的状态。 */
enum class AgentStatusState { Thinking, Stage, Long, Error }
