package life.lifeos.core.observability

/** Whose message arrived. */
enum class MessageAuthorRole { User, Assistant }
