package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.icons.IconName

/** Leading visual for [LifeRow]. */
sealed interface RowLeading {
    /**
     * No leading visual; as a data object it is one shared instance that always compares equal.
     */
    data object None : RowLeading

    /** Icon leading visual. */
    class Icon(val icon: IconName) : RowLeading

    /** Avatar for people, agents, and compact identities. */
    class Avatar(
        val content: AvatarContent,
        val online: Boolean = false,
        val size: AvatarSize = AvatarSize.Lg,
        val badge: AgentBadgeStatus? = null,
    ) : RowLeading

    /** Custom leading slot for unusual non-avatar rows. */
    class Custom(val content: @Composable () -> Unit) : RowLeading
}
