package life.lifeos.core.designsystem

/** Tone of a swipe action. */
enum class SwipeTone { Neutral, Accent, Warning, Info }
