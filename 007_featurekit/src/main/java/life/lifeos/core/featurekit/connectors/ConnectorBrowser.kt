package life.lifeos.core.featurekit.connectors

import java.net.URI
import java.net.URISyntaxException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.sync.Mutex
import life.lifeos.core.contracts.CompleteConnectorAuthorization
import life.lifeos.core.contracts.ConnectorResult
import life.lifeos.core.contracts.StartConnectorAuthorization
import life.lifeos.core.featurekit.device.ExternalBrowser
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Contour
import life.lifeos.core.sync.DeliveryVerdict

/**
 * Подключение коннектора через системный браузер: начинает авторизацию на сервере, открывает браузер,
 * ждёт возврата через [deliver] (или выхода приложения на передний план через [cameToFront])
 * и завершает авторизацию вызовом `complete`.
 */
public class ConnectorBrowser(
    private val api: ConnectorsApi,
    private val parts: ConnectorBrowserParts,
    private val contour: Contour? = null,
) {
    /**
     * With one buffer slot and DROP_OLDEST, tryEmit succeeds whenever there is a subscriber. A
     * newer return replaces an unconsumed older one. With replay 0, a return that comes while
     * nobody waits is not kept; deliver reports false instead.
     */
    private val returns = MutableSharedFlow<ConnectorReturn>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private val foreground = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private val window = Mutex()
    private var pending: Pending? = null

    /** Доставить результат возврата. `true`, если его кто-то ждёт и он принят; иначе `false`. */
    public fun deliver(returned: ConnectorReturn): Boolean =
        returns.subscriptionCount.value > 0 && returns.tryEmit(returned)

    /**
     * Приложение вышло на передний план. Сигнал без state: если за [RETURN_GRACE] возврат не пришёл,
     * [connect] считает, что вкладка браузера закрыта без redirect.
     */
    public fun cameToFront(): Unit {
        // With no subscriber and replay 0, the signal is simply dropped, so a foreground event
        // before or between connects has no effect.
        foreground.tryEmit(Unit)
    }

    /**
     * Подключить коннектор. Одновременно идёт только одно подключение: параллельный вызов сразу
     * получает [ConnectorResult.Failed].
     */
    public suspend fun connect(target: ConnectorTarget, browser: ExternalBrowser): ConnectorResult {
        // tryLock rather than lock, so a second concurrent call fails at once instead of queuing
        // behind the first.
        if (!window.tryLock()) {
            parts.logger.warning("connector_window_busy", mapOf("service" to target.serviceId))
            return ConnectorResult.Failed
        }
        try {
            val started = started(target)
            val origin = contour?.prepareNetwork() ?: parts.origin
            val launch = routedLaunch(started.first, origin) ?: run {
                parts.logger.warning("connector_launch_refused", mapOf("service" to target.serviceId))
                return ConnectorResult.Failed
            }
            val returned = returnedThrough(browser, launch)
            return completed(target.serviceId, returned, started.second)
        } finally {
            // Released in finally, so a thrown ApiError from started or a cancellation still frees
            // the slot for the next connect.
            window.unlock()
        }
    }

    /**
     * Подставить в URL авторизации адрес контура (если он есть) и собрать запуск.
     * Некорректный URL — отказ (`null`).
     */
    private fun routedLaunch(url: String, origin: String): ConnectorLaunch? = try {
        val routed = contour?.routedURL(URI(url), origin)?.toString() ?: url
        ConnectorLinks.launch(routed, origin)
    } catch (malformed: URISyntaxException) {
        parts.logger.warning("connector_launch_invalid", mapOf("reason" to "malformed_url"))
        null
    }

    /**
     * Начать авторизацию: взять или переиспользовать транзакцию для той же цели и получить URL.
     * Типизированный отказ сбрасывает транзакцию; при потерянном ответе она сохраняется для повтора.
     */
    private suspend fun started(target: ConnectorTarget): Pair<String, AppBinding> {
        // The pending attempt is reused for the same target, so a retry after a lost answer sends
        // the same idempotency key.
        val current = pending?.takeIf { it.target == target }
            ?: Pending(target, parts.attempts.next()).also { pending = it }
        val request = StartConnectorAuthorization(
            agentIds = listOfNotNull(target.agentId),
            appBinding = current.attempt.binding.digest,
            assign = target.assign,
            clientRequestId = current.attempt.key,
            loginHint = target.loginHint,
            returnTo = target.returnTo,
            scopeSet = target.scopeSet,
        )
        val authorization = try {
            api.authorize(target.serviceId, request)
        } catch (failure: ApiError) {
            // Only a typed refusal discards the attempt; a lost answer keeps it for the next
            // retry.
            if (!isLostAnswer(failure)) pending = null
            throw failure
        }
        // After a successful start, the next connect begins with a fresh attempt.
        pending = null
        return authorization.authorizationUrl to current.attempt.binding
    }

    /**
     * Открыть браузер и дождаться возврата. Ожидания запускаются UNDISPATCHED до открытия браузера,
     * чтобы быстрый возврат не потерялся:
     *
     *  - возврат с тем же state — результат;
     *  - приложение на переднем плане без возврата за [RETURN_GRACE] — `access_denied`;
     *  - браузер не открылся — сразу `provider_failed`.
     */
    private suspend fun returnedThrough(browser: ExternalBrowser, launch: ConnectorLaunch): ConnectorReturn =
        coroutineScope {
            // UNDISPATCHED subscribes to both flows before open runs, so a return delivered during
            // open is not missed.
            val arrived =
                async(start = CoroutineStart.UNDISPATCHED) { returns.first { it.state == launch.state } }
            val closed = async(start = CoroutineStart.UNDISPATCHED) {
                foreground.first()
                // A matching return that arrives during the grace period still wins the select.
                parts.sleeper.sleep(RETURN_GRACE)
            }
            val opened = browser.open(launch.launchUrl)
            if (!opened) parts.logger.warning("connector_browser_unavailable", mapOf("reason" to "browser_absent"))
            val returned = if (opened) {
                select<ConnectorReturn> {
                    arrived.onAwait { it }
                    closed.onAwait { ConnectorReturn(state = launch.state, error = "access_denied") }
                }
            } else {
                ConnectorReturn(state = launch.state, error = "provider_failed")
            }
            // The loser must be cancelled, or coroutineScope would keep waiting on it and never
            // return.
            arrived.cancel()
            closed.cancel()
            returned
        }

    private suspend fun completed(
        serviceId: String,
        returned: ConnectorReturn,
        binding: AppBinding,
    ): ConnectorResult {
        val request = CompleteConnectorAuthorization(
            bindingVerifier = binding.verifier,
            code = returned.code,
            error = returned.error,
            iss = returned.iss,
            state = returned.state,
        )
        return try {
            api.complete(serviceId, request).result
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: ApiError) {
            // В лог идёт машинная причина, а не сообщение.
            parts.logger.warning(
                "connector_completion_failed",
                mapOf("service" to serviceId, "reason" to failure.logReason),
            )
            // An unknown outcome becomes Uncertain, not Failed, because the server may have
            // completed the authorization.
            if (isLostAnswer(failure)) ConnectorResult.Uncertain else ConnectorResult.Failed
        }
    }

    /**
     * Ответ потерян (исход неизвестен), если отказ не [ApiError.RefreshRefused] и не несёт кода отказа
     * сервера ([DeliveryVerdict.refusalCode]); тогда результат — [ConnectorResult.Uncertain].
     */
    private fun isLostAnswer(failure: ApiError): Boolean =
        failure !is ApiError.RefreshRefused && DeliveryVerdict.refusalCode(failure) == null

    /** Транзакция привязана к цели: для другой цели начинается новая. */
    private class Pending(val target: ConnectorTarget, val attempt: ConnectorAttempt)

    public companion object {
        /** Сколько ждать возврата после выхода приложения на передний план. */
        public val RETURN_GRACE: Duration = 2.seconds
    }
}
