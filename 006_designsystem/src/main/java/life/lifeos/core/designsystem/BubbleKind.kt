package life.lifeos.core.designsystem

/** The build a [Bubble] takes: a text message, or a voice note with its own lift and padding. */
enum class BubbleKind { Text, Voice }
