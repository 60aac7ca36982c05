/*
 * Forwards each LoginPort call unchanged to TelegramLogins and returns its TelegramWrite result as
 * is, adding no state or checks of its own.
 */
package life.lifeos.feature.telegram.connect

import androidx.compose.runtime.internal.StabilityInferred
import life.lifeos.core.contracts.TelegramLogin
import life.lifeos.core.telegram.TelegramLogins
import life.lifeos.core.telegram.TelegramWrite

/** [LoginPort] backed by the gateway client. */
@StabilityInferred(parameters = 0)
internal class LiveLoginPort(
    private val logins: TelegramLogins,
) : LoginPort {
    override suspend fun start(phone: String?): TelegramWrite<TelegramLogin> = logins.start(phone)

    override suspend fun read(loginId: String): TelegramWrite<TelegramLogin> = logins.read(loginId)

    override suspend fun code(
        loginId: String,
        code: String,
    ): TelegramWrite<TelegramLogin> = logins.code(loginId, code)

    override suspend fun password(
        loginId: String,
        password: String,
    ): TelegramWrite<TelegramLogin> = logins.password(loginId, password)

    /**
     * LoginAttempts.close calls this only for logins that are not yet connected, and just logs a
     * warning when the result is not Accepted.
     */
    override suspend fun cancel(loginId: String): TelegramWrite<TelegramLogin> = logins.cancel(loginId)
}
