package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * A step of the Telegram client login. Open like [TelegramLoginMethod]: a raw value this
 * build does not model decodes to [Unknown] instead of failing.
 */
@Serializable(with = TelegramLoginStepSerializer::class)
public sealed interface TelegramLoginStep {
    /**
     * The wire string. Unknown keeps the received text, so writing it back gives the same value.
     */
    public val raw: String

    /** Login is starting. */
    public data object Starting : TelegramLoginStep { override val raw: String = "starting" }
    /** A QR code is ready to scan. */
    public data object Qr : TelegramLoginStep { override val raw: String = "qr" }
    /** Waiting for the login code. */
    public data object Code : TelegramLoginStep { override val raw: String = "code" }
    /** Waiting for the account password. */
    public data object Password : TelegramLoginStep { override val raw: String = "password" }
    /** Logged in. */
    public data object Connected : TelegramLoginStep { override val raw: String = "connected" }
    /** Login failed. */
    public data object Failed : TelegramLoginStep { override val raw: String = "failed" }
    /** Login expired. */
    public data object Expired : TelegramLoginStep { override val raw: String = "expired" }
    /** Login was cancelled. */
    public data object Cancelled : TelegramLoginStep { override val raw: String = "cancelled" }

    /** A step this build does not model. */
    public data class Unknown(override val raw: String) : TelegramLoginStep

    public companion object {
        /**
         * Every modelled step. of searches only this list, so a new object left out of it decodes
         * as Unknown.
         */
        public val known: List<TelegramLoginStep> = listOf(
            Starting, Qr, Code, Password, Connected, Failed, Expired, Cancelled,
        )

        /**
         * Matching is exact and case-sensitive, so "QR" becomes Unknown("QR"). The first match
         * wins, so raw values must stay distinct.
         */
        public fun of(raw: String): TelegramLoginStep =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
