package life.lifeos.core.webisland

import java.util.concurrent.CancellationException

import life.lifeos.core.network.AccessTokenProvider
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.ClientConfigSource
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.OnceGate
import life.lifeos.core.session.AccessToken

/**
 * Мост сессии из хоста в веб-страницу эйленда. Строит скрипты для двух случаев: slotScript
 * для сессии при старте документа и replyScript для ответа на запрос токена.
 *
 * Гейтится за флаг webSessionBridge: флаг off значит эйленды никогда не получают токен.
 */
public class WebSessionBridge(
    private val tokens: AccessTokenProvider,
    private val config: ClientConfigSource,
    private val logger: Logger,
) {
    private val once = OnceGate()

    /** True when the `webSessionBridge` flag was on at the last [slotScript] call. */
    @Volatile
    public var bridged: Boolean = false
        private set

    /**
     * Script defining the session slot, or null when the flag is off or no token is available.
     * Contains the token material, so the caller must hand it only to a WebView bound to the
     * contour origin.
     */
    public suspend fun slotScript(): String? {
        val on = config.current.flag(flagName)
        // Records the flag even when no token follows, so later requests still get a SignedOut
        // reply rather than null.
        bridged = on
        if (!on) {
            if (once.first("unbridged")) logger.warning("web_island_session_unbridged")
            return null
        }
        val token = access() ?: return null
        return SessionSlotScript.source(token.value, token.expiresAt)
    }

    /**
     * Script answering one token request by its id, or null when the bridge is off.
     * Without a token the reply is SignedOut.
     */
    public suspend fun replyScript(requestId: String): String? {
        // Depends on the last slotScript call; before any such call this stays false and every
        // request is refused.
        if (!bridged) {
            logger.warning("web_island_token_request_unbridged")
            return null
        }
        val token = access()
        val reply = if (token != null) {
            WebIslandReply.SessionToken(requestId, token.value, token.expiresAt)
        } else {
            WebIslandReply.SignedOut(requestId)
        }
        return SessionSlotScript.reply(reply)
    }

    private suspend fun access(): AccessToken? = try {
        AccessToken(tokens.validAccessToken())
    } catch (cause: CancellationException) {
        // Отмена корутины пробрасывается дальше, а не глотается.
        throw cause
    } catch (cause: Exception) {
        // Any other failure is logged and becomes null, so slotScript returns null and replyScript
        // answers SignedOut.
        logger.warning(
            "web_island_session_unavailable",
            mapOf("reason" to ApiError.wrap(cause).logReason),
        )
        null
    }

    public companion object {
        public const val flagName: String = "webSessionBridge"
    }
}
