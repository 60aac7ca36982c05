package life.lifeos.core.telegram

import life.lifeos.core.network.ApiError

/**
 * A durable remote tool's lifecycle for one Telegram job — how to read it back, how to settle
 * it, and what to produce when it is lost.
 */
class TelegramJobSteps<T, R>(
    val read: suspend (T) -> T,
    /** The outcome of a settled job, or null while it still runs. */
    val settle: (T) -> R?,
    val lost: (job: T, status: String, error: ApiError?) -> R,
)
