package life.lifeos.feature.roomlist.create

import life.lifeos.core.designsystem.AvatarContent

/** A member as a row shows it: avatar, name, an optional caption and an optional role. */
class MemberLine(
    val avatar: AvatarContent,
    val name: String,
    val caption: String?,
    val role: String? = null,
)
