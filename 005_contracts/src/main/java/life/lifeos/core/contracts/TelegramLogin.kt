/*
 * Holds a Telegram login as a kotlinx-serializable record; only id, expiresAt, method and step are
 * required, and every other field defaults to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes null fields explicitly even when the format omits default values, while
 * method and step are encoded by their own serializers.
 */
@Serializable
data class TelegramLogin(
    @EncodeDefault val accountId: String? = null,
    @EncodeDefault val code: TelegramLoginCode? = null,
    val expiresAt: String,
    @EncodeDefault val failure: String? = null,
    @EncodeDefault val failureDetails: TelegramFailureDetails? = null,
    val id: String,
    @Serializable(TelegramLoginMethodSerializer::class)
    val method: TelegramLoginMethod,
    @EncodeDefault val passwordHint: String? = null,
    @EncodeDefault val qr: TelegramLoginQr? = null,
    @Serializable(TelegramLoginStepSerializer::class)
    val step: TelegramLoginStep
)
