package life.lifeos.core.designsystem

import androidx.compose.ui.unit.Dp
import kotlin.math.abs

/** The avatar sizes. */
enum class AvatarSize {
    /**
     * The declaration order is load-bearing. nearest() breaks ties in favour of the earlier entry,
     * so reordering changes which size it picks.
     */
    Xs,
    Sm,
    Group,
    Md,
    Lg,
    Drawer,
    Xl,
    Xxl,
    Hero,
    ;

    /** Side length, taken from the [Metrics] avatar ladder. */
    val dp: Dp
        get() =
            when (this) {
                Xs -> Metrics.avatarXs
                Sm -> Metrics.avatarSm
                Group -> Metrics.avatarGroup
                Md -> Metrics.avatarMd
                Lg -> Metrics.avatarLg
                Drawer -> Metrics.avatarDrawer
                Xl -> Metrics.avatarXl
                Xxl -> Metrics.avatarXxl
                Hero -> Metrics.avatarHero
            }

    /** The text style the initials are set in. */
    internal val initials: TextStyle
        get() =
            when (this) {
                Xs, Sm, Group, Md -> TextStyle.Caption
                Lg, Drawer, Xl, Xxl -> TextStyle.TitleS
                Hero -> TextStyle.DisplayL
            }

    /** The font size of the initials. */
    internal val initialsSize: Dp
        get() =
            when (this) {
                Xs -> Metrics.avatarInitialsXs
                Sm -> Metrics.avatarInitialsSm
                Group -> Metrics.avatarInitialsGroup
                Md -> Metrics.avatarInitialsMd
                // Drawer deliberately shares Lg's initials size even though its side length has
                // its own metric.
                Lg, Drawer -> Metrics.avatarInitialsLg
                Xl -> Metrics.avatarInitialsXl
                Xxl -> Metrics.avatarInitialsXxl
                Hero -> Metrics.avatarInitialsHero
            }

    // Every avatar shows two initials.
    internal val letters: Int get() = 2

    /**
     * minBy keeps the first minimum it finds, which is how the earlier size wins a tie.
     */
    companion object {
        /**
         * The size whose side length is closest to [side], for callers measuring
         * an arbitrary square. On a tie the earlier size wins.
         */
        fun nearest(side: Dp): AvatarSize = entries.minBy { abs(it.dp.value - side.value) }
    }
}
