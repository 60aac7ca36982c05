package life.lifeos.feature.conversation.agentdraft

import life.lifeos.core.network.ApiError

/**
 * Где карточка черновика агента сейчас.
 *
 * `sealed`, а не набор флагов: каждая фаза несёт только те данные, которые имеют смысл именно в ней, а `when` по ней
 * проверяется на полноту при компиляции.
 */
sealed interface AgentDraftPhase {
    /** Стартовое состояние: идёт проверка. */
    data object Checking : AgentDraftPhase

    /** Предложение живо. */
    data object Proposal : AgentDraftPhase

    /** Предложение заменено другим. */
    data object Superseded : AgentDraftPhase

    /**
     * Carries no data and, unlike Refused, has no retry flag. An exhaustive when over the phases
     * must still handle it.
     */
    data object Deleted : AgentDraftPhase

    /** Идёт создание агента. */
    data object Creating : AgentDraftPhase

    /**
     * The only phase that holds the created agent's name, roomId and agentId. Being a data class,
     * two values with equal fields compare equal.
     */
    data class Created(
        val name: String,
        val roomId: String,
        val agentId: String,
    ) : AgentDraftPhase

    /** Ответ с ошибкой [error]; повтор в этой фазе не предлагается. */
    data class Unreadable(val error: ApiError) : AgentDraftPhase

    /** Машинного [ApiError] нет. */
    data object Unrecognized : AgentDraftPhase

    /** Отказ с машинной ошибкой [error]. */
    data class Refused(val error: ApiError) : AgentDraftPhase {
        /** Предлагать ли повтор — решает сама ошибка через [ApiError.mayOfferRetry]. */
        val offersRetry: Boolean get() = error.mayOfferRetry
    }
}
