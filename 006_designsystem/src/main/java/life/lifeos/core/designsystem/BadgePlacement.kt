package life.lifeos.core.designsystem

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// The avatar→agent-badge pairing table, derived ONLY here — callers never pick
// a badge size. `Xs`/`Sm`/`Group` carry no badge; Md/Lg→Sm@2, Drawer/Xl/Xxl→Md@2, Hero→Lg@2.
// In groups, sizes below Md carry none, Hero→Md@0 and the rest→Sm@0.
internal class BadgePlacement private constructor(val size: AgentBadgeSize, val overhang: Dp) {

    /**
     * The badge offset within an avatar of [side]: `avatarSize + overhang - badgeSize`.
     * A negative value is an intentional inset, not a clamp.
     */
    fun offset(side: Dp): Dp = side + overhang - size.side

    /**
     * Worked offset: with 2dp overhang, a 40dp avatar and a 16dp badge give 40 + 2 − 16 = 26dp.
     */
    companion object {
        /** The badge for a lone [size] avatar, or null when that size has none (Xs, Sm, Group). */
        fun avatar(size: AvatarSize): BadgePlacement? = when (size) {
            AvatarSize.Xs, AvatarSize.Sm, AvatarSize.Group -> null
            AvatarSize.Md, AvatarSize.Lg -> BadgePlacement(AgentBadgeSize.Sm, 2.dp)
            AvatarSize.Drawer, AvatarSize.Xl, AvatarSize.Xxl -> BadgePlacement(AgentBadgeSize.Md, 2.dp)
            AvatarSize.Hero -> BadgePlacement(AgentBadgeSize.Lg, 2.dp)
        }

        /** The badge for one in-group avatar of a [size] stack, or null below [AvatarSize.Md]. */
        fun group(size: AvatarSize): BadgePlacement? = when {
            // Relies on AvatarSize declaration order: any size declared before Md gets no badge,
            // so reordering the enum changes this.
            size < AvatarSize.Md -> null
            // 0dp overhang sits the badge flush with the avatar's edge instead of past it.
            size == AvatarSize.Hero -> BadgePlacement(AgentBadgeSize.Md, 0.dp)
            else -> BadgePlacement(AgentBadgeSize.Sm, 0.dp)
        }
    }
}
