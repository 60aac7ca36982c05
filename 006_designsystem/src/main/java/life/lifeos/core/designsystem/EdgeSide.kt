package life.lifeos.core.designsystem

/** The side of the window a surface sits on. */
enum class EdgeSide { Left, Right }
