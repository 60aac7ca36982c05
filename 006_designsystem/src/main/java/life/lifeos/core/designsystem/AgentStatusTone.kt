package life.lifeos.core.designsystem

/** 右侧 Agent 状态色系：Working 工作中、Idle 空闲、Failed 失败。 */
enum class AgentStatusTone { Working, Idle, Failed }
