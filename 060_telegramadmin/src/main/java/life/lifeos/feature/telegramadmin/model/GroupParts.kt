package life.lifeos.feature.telegramadmin.model

import kotlinx.coroutines.CoroutineScope

import life.lifeos.core.contracts.TelegramMediaRef
import life.lifeos.core.designsystem.AvatarContent

/** The one handle an open group's screens share: the ports, the tools and the lifecycle scope. */
class GroupParts(
    val ports: GroupPorts,
    val tools: ScreenTools,
    val scope: CoroutineScope,
    val avatars: (TelegramMediaRef?, name: String, seed: String) -> AvatarContent,
)
