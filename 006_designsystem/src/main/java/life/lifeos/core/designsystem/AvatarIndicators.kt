package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/** Badges shown on an avatar; none by default. */
@Immutable
data class AvatarIndicators(
    val online: Boolean = false,
    val agent: AgentBadgeStatus? = null,
)
