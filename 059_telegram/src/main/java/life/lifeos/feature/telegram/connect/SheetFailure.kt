package life.lifeos.feature.telegram.connect

import life.lifeos.core.network.ApiError
import life.lifeos.core.telegram.TelegramRefusal
import life.lifeos.core.telegram.TelegramWrite

/**
 * What the sheet reports when a step fails, named as what it means.
 */
enum class SheetFailure {
    /** Wrong number, or a banned phone. */
    PhoneInvalid,

    /** Telegram's own limit on attempts. */
    TooManyAttempts,

    /** The network is out of reach. */
    Offline,

    /** The code was refused. */
    CodeInvalid,

    /** The password was refused. */
    PasswordInvalid,

    /** Anything else. */
    Failed,
    /**
     * This semicolon ends the entry list; Kotlin needs it before the companion object can follow.
     */
    ;

    /**
     * Both mappings are total. Any refusal code not listed, including codes added later, and any
     * non-transport error map to Failed rather than throwing.
     */
    companion object {
        /**
         * Mapping from the refusal code, not wording.
         */
        fun of(refusal: TelegramRefusal): SheetFailure =
            when (refusal.code) {
                "telegram_phone_invalid",
                "telegram_phone_banned",
                -> PhoneInvalid
                "telegram_account_flood_wait", "telegram_account_rate_limited" -> TooManyAttempts
                "telegram_code_invalid" -> CodeInvalid
                "telegram_password_invalid" -> PasswordInvalid
                else -> Failed
            }

        /**
         * The write gave no answer. A transport failure is being offline; anything
         * else reads as a failure.
         */
        fun of(write: TelegramWrite.Unanswered): SheetFailure =
            if (write.error is ApiError.Transport) Offline else Failed
    }
}
