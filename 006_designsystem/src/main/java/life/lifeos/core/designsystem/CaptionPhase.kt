package life.lifeos.core.designsystem

/** Where a caption stands in its motion. */
enum class CaptionPhase { Rest, Moving, Crossed }
