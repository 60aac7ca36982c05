package life.lifeos.feature.conversation.header

import life.lifeos.core.designsystem.AgentBadgeStatus
import life.lifeos.core.designsystem.AvatarContent

/**
 * 聊天頭部頭像的視覺組態：頭像內容、是否亮在線點，以及代理人的狀態徽章。
 */
internal class HeaderAvatarLook(
    val content: AvatarContent,
    val online: Boolean = false,
    val badge: AgentBadgeStatus? = null,
)
