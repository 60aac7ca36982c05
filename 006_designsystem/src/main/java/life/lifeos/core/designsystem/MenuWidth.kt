package life.lifeos.core.designsystem

/**
 * A menu's width, chosen from four cases rather than given as a number.
 */
enum class MenuWidth { Regular, Wide, Stretch, Content }
