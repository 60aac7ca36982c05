package life.lifeos.feature.telegramchat.view

import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.RoomHeaderOpen

/**
 * The conversation header as the screen has it, gathered so the header takes one value instead
 * of five. `subtitle` and `open` may be null.
 */
internal class ChatHeaderFacts(
    val title: String,
    val subtitle: String?,
    val avatar: AvatarContent,
    val online: Boolean,
    val open: RoomHeaderOpen?,
)
