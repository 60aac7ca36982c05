package life.lifeos.core.designsystem

/** Fallback kind for a photo avatar. */
enum class AvatarFallback { Initials, Agent, Lifeos }
