package life.lifeos.core.designsystem

/** The interaction state of a rail item. */
enum class RailItemState { Active, Inactive, Drop }
