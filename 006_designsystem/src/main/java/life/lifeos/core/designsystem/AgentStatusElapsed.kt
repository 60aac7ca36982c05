package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/**
 * Agent 切换时的「自上次见他」信息：[time] 为时长文案（如「6小时」）；[hint] 为可选短提示，默认为空。
 */
@Immutable
data class AgentStatusElapsed(val time: String, val hint: String? = null)
