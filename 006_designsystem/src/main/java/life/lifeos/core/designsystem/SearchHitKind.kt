package life.lifeos.core.designsystem

/** The kind of a search hit. */
enum class SearchHitKind { Chat, Message, Voice }
