/*
 * Wraps each TelegramLoginApi call in TelegramWrites, so callers get a TelegramWrite rather than a
 * bare login. Only start goes through writes.accept, giving an intent text of ROOT plus the
 * encoded request and a block that builds the real request from the key it receives. The read,
 * code, password and cancel calls go through writes.direct under a fixed label.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.StartTelegramLogin
import life.lifeos.core.contracts.StartTelegramLoginPhone
import life.lifeos.core.contracts.StartTelegramLoginQr
import life.lifeos.core.contracts.TelegramLogin
import life.lifeos.core.contracts.contractJson

class TelegramLogins(
    private val api: TelegramLoginApi,
    private val writes: TelegramWrites,
) {
    suspend fun start(phone: String? = null): TelegramWrite<TelegramLogin> {
        // The intent describes the request with an empty key; the key passed to the block is used for the call.
        return writes.accept(
            intent = TelegramIntent("login", "$ROOT ${contractJson.encodeToString(StartTelegramLogin.serializer(), startRequest(phone, ""))}"),
        ) { key -> api.start(startRequest(phone, key)) }
    }

    suspend fun read(loginId: String): TelegramWrite<TelegramLogin> {
        return writes.direct("login_read") { api.read(loginId) }
    }

    suspend fun code(loginId: String, code: String): TelegramWrite<TelegramLogin> {
        return writes.direct("login_code") { api.code(loginId, code) }
    }

    suspend fun password(loginId: String, password: String): TelegramWrite<TelegramLogin> {
        return writes.direct("login_password") { api.password(loginId, password) }
    }

    suspend fun cancel(loginId: String): TelegramWrite<TelegramLogin> {
        return writes.direct("login_cancel") { api.cancel(loginId) }
    }

    /**
     * A null phone selects the QR request; any non-null phone, even an empty one, selects the
     * phone request.
     */
    private fun startRequest(phone: String?, requestKey: String): StartTelegramLogin {
        return if (phone == null) StartTelegramLoginQr(requestKey) else StartTelegramLoginPhone(requestKey, phone)
    }

    private companion object {
        const val ROOT = "/telegram/logins"
    }
}
