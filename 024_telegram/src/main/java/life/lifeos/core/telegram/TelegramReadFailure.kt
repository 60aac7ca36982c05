package life.lifeos.core.telegram

import life.lifeos.core.network.ApiError

/** A failed Telegram read and the refusal it carries, if the backend sent one. */
data class TelegramReadFailure(val error: ApiError) {
    val refusal: TelegramRefusal?
        get() = (error as? ApiError.Failure)?.let(TelegramRefusal::of)

    /**
     * The refusal's own retry decides when present; otherwise the error decides.
     */
    val mayOfferRetry: Boolean
        get() = refusal?.mayOfferRetry ?: error.mayOfferRetry
}
