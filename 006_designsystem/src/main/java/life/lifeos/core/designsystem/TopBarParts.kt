package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/** Optional parts of a top bar: an avatar, a verified label and an action. */
@Immutable
data class TopBarParts(
    val avatar: AvatarContent? = null,
    val verifiedLabel: String? = null,
    val action: ActionBarItem? = null,
)
