package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// SubagentWork · 子工作
@Serializable
data class SubagentWork(
    /** 子会话已终结。 */
    @SerialName("ended")
    val ended: Boolean,
    @SerialName("id")
    val id: String,
    /** 子会话消息数。 */
    @SerialName("messageCount")
    val messageCount: Double,
    /** 子会话标题。 */
    @SerialName("title")
    val title: String,
)
