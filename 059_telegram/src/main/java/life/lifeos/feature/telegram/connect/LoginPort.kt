package life.lifeos.feature.telegram.connect

import life.lifeos.core.contracts.TelegramLogin
import life.lifeos.core.telegram.TelegramWrite

/** The gateway seam, keyed by the id the gateway returns. */
interface LoginPort {
    /**
     * Phone is nullable here. The other calls take the id carried by the login that start
     * returned.
     */
    suspend fun start(phone: String?): TelegramWrite<TelegramLogin>

    suspend fun read(loginId: String): TelegramWrite<TelegramLogin>

    suspend fun code(
        loginId: String,
        code: String,
    ): TelegramWrite<TelegramLogin>

    suspend fun password(
        loginId: String,
        password: String,
    ): TelegramWrite<TelegramLogin>

    /** Retires the login. */
    suspend fun cancel(loginId: String): TelegramWrite<TelegramLogin>
}
