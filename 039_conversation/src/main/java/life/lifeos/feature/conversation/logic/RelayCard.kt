package life.lifeos.feature.conversation.logic

/**
 * Вид карточки вызова агента в треде.
 */
enum class RelayCard {
    /**
     * Declaration order fixes each constant's ordinal and compareTo result.
     */
    Running,

    NoAnswer,

    Uncertain,

    AgentMissing,

    TokenRejected,

    Failed,
}
