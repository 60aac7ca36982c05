package life.lifeos.core.telegram

import life.lifeos.core.network.ApiError

/**
 * Whether a read of a remote state, or a failed read, may clear a hold.
 *
 * A read value settles the hold when [settlesOn] says so. A failure settles it only when
 * [refusalSettles] is set and the failure is a refusal: a status below [SERVER_ERROR].
 */
class TelegramKeyHold<in Value> private constructor(
    private val settlesOn: (Value) -> Boolean,
    private val refusalSettles: Boolean,
) {

    /** True when reading [value] settles the hold. */
    fun settles(value: Value): Boolean = settlesOn(value)

    /**
     * True when [error] settles the hold — a refusal, where refusals settle. Any other failure never
     * settles.
     */
    fun settles(error: ApiError): Boolean =
        refusalSettles && error is ApiError.Failure && error.failure.status < SERVER_ERROR

    /**
     * Refusals are statuses below 500. A refusal such as 404 settles a whileUnclear hold. A 500 or
     * a failure that is not a Failure keeps it standing, and outcome never settles on a failure.
     */
    companion object {
        /** Settles on any read value; no failure settles it. */
        val outcome: TelegramKeyHold<Any?> =
            TelegramKeyHold(settlesOn = { true }, refusalSettles = false)

        /**
         * The hold stands while [unclear] holds for the read value. A REFUSED read settles; any
         * other failure still holds.
         */
        fun <Value> whileUnclear(unclear: (Value) -> Boolean): TelegramKeyHold<Value> =
            TelegramKeyHold(
                settlesOn = { value -> !unclear(value) },
                refusalSettles = true,
            )

        /** Statuses from here up are server failures, not refusals. */
        private const val SERVER_ERROR = 500L
    }
}
