package life.lifeos.core.designsystem

/** Tone of a [DrawerBadge]: `Beta` is drawn in the info colors, `Soon` in the neutral ones. */
enum class DrawerBadgeTone { Soon, Beta }
