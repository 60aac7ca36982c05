package life.lifeos.core.designsystem

/** The zone under the pointer. */
enum class SwipeZone { Left, Right, Middle }
