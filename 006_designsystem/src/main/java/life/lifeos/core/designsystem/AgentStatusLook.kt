package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/** 右侧状态胶囊的取值：[state] 为状态、[avatar] 为可选的 Agent 头像内容、[tone] 为色系。 */
@Immutable
data class AgentStatusLook(
    val state: AgentStatusState,
    val avatar: AvatarContent?,
    val tone: AgentStatusTone = AgentStatusTone.Working,
)
