/*
 * Keeps one realtime transport alive and tracks its connection status. A generation counter fences
 * off stale asynchronous work: start and stop each increment it, and every pending connect, retry
 * or event callback captures the value it started with and gives up once that value no longer
 * matches. start fetches credentials in connect, opens the transport and launches a collector that
 * feeds each TransportEvent through handle. Credential failures and unexpected disconnects
 * schedule a Reconnection wait that calls connect again with the same generation. Transport,
 * scope, generation and the foreground and running flags are read and written only inside
 * mutex.withLock, while network calls, closing and status emissions happen outside it.
 */
package life.lifeos.core.realtime

import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.contracts.CallSignal
import life.lifeos.core.contracts.RealtimeConnection
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.streams.Broadcast
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub
import life.lifeos.core.sync.TaskSleeper

/** Owns the realtime connection and fans pushes out to the shared SyncHub. */
public class RealtimeService {
    public val delivery: Broadcast<DeliveryStatus>

    /**
     * Built on first read, by which time the constructor has already assigned sleeper.
     */
    public val shownNotice: StateFlow<RealtimeNotice?> by lazy {
        RealtimeNoticeFollow.processWide(notices(), sleeper)
    }

    private val api: ApiClient
    private val hub: SyncHub
    private val transports: RealtimeTransportFactory
    private val logger: Logger
    private val sleeper: Sleeper

    public val status: Broadcast<ConnectionStatus>
    private val sink: PublicationSink
    public val callSignals: Broadcast<CallSignal>
    public val telegramCalls: Broadcast<TelegramCallEvent>
    public val sessionRevoked: Broadcast<Unit>

    private val monitor: DeliveryMonitor
    private val reconnection: Reconnection

    public constructor(
        api: ApiClient,
        hub: SyncHub,
        transports: RealtimeTransportFactory,
        logger: Logger,
    ) : this(api = api, hub = hub, transports = transports, logger = logger, sleeper = TaskSleeper())

    public constructor(
        api: ApiClient,
        hub: SyncHub,
        transports: RealtimeTransportFactory,
        logger: Logger,
        sleeper: Sleeper,
    ) {
        this.api = api
        this.hub = hub
        this.transports = transports
        this.logger = logger
        // Starts as Idle, and checkAlive compares status.latest against Connected.
        this.status = Broadcast<ConnectionStatus>(replaying = ConnectionStatus.Idle)
        this.sink = PublicationSink(hub = hub, logger = logger)
        // These are the sink's own broadcasts, so payloads passed to sink.deliver reach their
        // subscribers.
        this.callSignals = sink.callSignals
        this.telegramCalls = sink.telegramCalls
        this.sessionRevoked = Broadcast<Unit>()
        this.monitor = DeliveryMonitor(api = api, hub = hub, sleeper = sleeper)
        this.reconnection = Reconnection(sleeper = sleeper)
        // Exposes the monitor's status rather than keeping a separate broadcast.
        this.delivery = monitor.status
        this.sleeper = sleeper
    }

    private var transport: RealtimeTransport? = null
    private var scope: CoroutineScope? = null
    /**
     * Captured by connect, retries and Link; work holding an older value stops at its next
     * isCurrent check.
     */
    private var generation = 0
    private var running = false
    private var eventsJob: Job? = null
    private var foregroundActive = true
    /**
     * At most one refresh-triggered delivery check at a time, because each new one cancels the
     * last.
     */
    private var manualDeliveryCheck: Job? = null

    public suspend fun start() {
        // CoroutineScope adds a fresh Job when the context has none, so work launched here is not
        // a child of the caller and keeps running after start returns.
        val scope = CoroutineScope(coroutineContext.minusKey(Job))
        val current = mutex.withLock {
            manualDeliveryCheck?.cancel()
            manualDeliveryCheck = null
            this.scope = scope
            running = true
            reconnection.reset()
            generation++
            generation
        }
        // Called outside the lock because connect suspends on the credential request and takes the
        // mutex again inside isCurrent.
        connect(current, scope)
    }

    public suspend fun stop() {
        val closing = mutex.withLock {
            // Incrementing first makes any in-flight connect, retry or event handler see itself as
            // stale.
            generation++
            running = false
            manualDeliveryCheck?.cancel()
            manualDeliveryCheck = null
            reconnection.reset()
            eventsJob?.cancel()
            // Returns the old transport and clears the field, so it is closed exactly once,
            // outside the lock.
            transport.also { transport = null }
        }
        closing?.close()
        monitor.stop()
        status.yield(ConnectionStatus.Idle)
    }

    public suspend fun checkAlive() {
        val link =
            mutex.withLock { transport.takeIf { running && status.latest == ConnectionStatus.Connected } }
                ?: return
        val alive = RealtimeLiveness.answers(link)
        if (alive) return
        logger.warning("realtime_silent_reconnect")
        // A silent link is handled like a route change: generation goes up twice and a fresh
        // connection is made.
        routeChanged()
    }

    public suspend fun enterForeground() {
        val (scope, link) =
            mutex.withLock {
                foregroundActive = true
                scope to transport
            }
        // Scope is null before the first start, so no check is launched then.
        scope?.launch {
            if (deliveryAllowed()) {
                monitor.check()
            }
        }
        // Cuts short any pending reconnection wait and reconnects with the current generation.
        retryNow()
        link?.reconnect()
        hub.invalidateAll()
    }

    public suspend fun enterBackground() {
        mutex.withLock {
            foregroundActive = false
            manualDeliveryCheck?.cancel()
            manualDeliveryCheck = null
        }
    }

    /**
     * Re-establish the realtime connection after usable network returns.
     * No-op when realtime isn't running.
     */
    public suspend fun networkAvailable() {
        if (!mutex.withLock { running })
            return
        logger.info("realtime_network_available")
        routeChanged()
        hub.invalidateAll()
    }

    /**
     * Record that usable network was lost. Informational only.
     */
    public fun networkLost() {
        logger.info("realtime_network_lost")
    }

    public suspend fun refresh() {
        mutex.withLock {
            // Only while foregrounded with an open transport, the same condition deliveryAllowed
            // checks.
            if (foregroundActive && transport != null) {
                manualDeliveryCheck?.cancel()
                manualDeliveryCheck =
                    scope?.launch {
                        monitor.check()
                    }
            }
        }
        hub.invalidateAll()
    }

    public suspend fun routeChanged() {
        // For example, generation 4 becomes 5 in stop and 6 in start, so callbacks holding 4 or 5
        // are abandoned.
        stop()
        start()
    }

    internal data class Link(
        val current: Int,
        val channel: String,
        val scope: CoroutineScope,
    )

    private suspend fun connect(
        current: Int,
        scope: CoroutineScope,
    ) {
        if (!isCurrent(current)) return
        status.yield(ConnectionStatus.Connecting)
        val connection =
            try {
                life.lifeos.core.realtime.RealtimeCredentials.issue(api)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                if (!isCurrent(current)) return
                retryLater(ApiError.wrap(error), current, scope)
                return
            }
        mutex.withLock {
            // Checked again because stop or start may have run while credentials were being
            // issued.
            if (current != generation) return
            open(connection, current, scope)
            // The monitor gets a staleness predicate tied to this generation, plus the foreground
            // gate.
            monitor.start(scope, { isCurrent(current) }, ::deliveryAllowed)
        }
    }

    private suspend fun retryLater(
        error: ApiError,
        current: Int,
        scope: CoroutineScope,
    ) {
        // These two errors end reconnection entirely: status goes back to Idle and no retry is
        // scheduled.
        if (
            error == ApiError.SignInRequired ||
            error == ApiError.UpgradeRequired
        ) {
            logger.info("realtime_stopped", mapOf("reason" to error.logReason))
            status.yield(ConnectionStatus.Idle)
            return
        }
        status.yield(ConnectionStatus.Offline)
        mutex.withLock {
            if (current != generation) return
            // Logged in whole seconds, so a 1500 ms delay shows as 1.
            val delay = reconnection.nextDelay()
            logger.warning(
                "realtime_credentials_failed",
                mapOf(
                    "reason" to error.logReason,
                    "retryInSeconds" to delay.inWholeSeconds.toString(),
                ),
            )
            // The retry reuses the same generation, so a stop before the wait ends makes connect
            // return early.
            reconnection.wait(scope, delay) {
                connect(current, scope)
            }
        }
    }

    private suspend fun retryNow() {
        mutex.withLock {
            val scope = scope ?: return
            val current = generation
            reconnection.skipWaiting(scope) {
                connect(current, scope)
            }
        }
    }

    private fun open(
        connection: RealtimeConnection,
        current: Int,
        scope: CoroutineScope,
    ) {
        // One connection at a time: let go of any socket we still hold before taking the next.
        transport?.close()
        val transport = transports.make()
        this.transport = transport
        val events =
            transport.open(connection.url, connection.token) {
                life.lifeos.core.realtime.RealtimeCredentials
                    .renew(api, connection)
            }
        // Replaces any earlier collector so events from a previous transport stop being handled.
        eventsJob?.cancel()
        eventsJob =
            scope.launch {
                // Link pins the generation and channel that handle uses to filter events.
                val link = Link(current, connection.channel, scope)
                events.collect { handle(it, link) }
            }
    }

    internal suspend fun handle(event: TransportEvent, link: Link) {
        val (current, channel, scope) = link
        if (!isCurrent(current)) return
        when (event) {
            TransportEvent.Connecting -> status.yield(ConnectionStatus.Connecting)
            TransportEvent.Connected -> {
                status.yield(ConnectionStatus.Connected)
                // Reconnect catch-up: whatever changed while the socket was gone nudges a refresh.
                hub.invalidateAll()
                // Once stabilize's callback runs, failures are forgotten only if no start or stop
                // happened since this connection came up.
                reconnection.stabilize(scope) {
                    mutex.withLock { if (current == generation) reconnection.forgetFailures() }
                }
            }
            is TransportEvent.Disconnected -> disconnected(event, link)
            is TransportEvent.Publication ->
                if (event.channel == channel) {
                    sink.deliver(event.payload)
                }
            is TransportEvent.Diagnostic -> event.report(logger, hub)
        }
    }

    private suspend fun disconnected(
        event: TransportEvent.Disconnected,
        link: Link,
    ) {
        status.yield(ConnectionStatus.Offline)
        val fields = mapOf("code" to event.code.toString(), "reason" to event.reason)
        // A deliberate disconnect only logs; a revoked session emits sessionRevoked and does not
        // reopen; every other code schedules a reconnect.
        when (event.code) {
            RealtimeCloseCode.disconnectCalled -> logger.info("realtime_disconnected", fields)
            RealtimeCloseCode.sessionRevoked -> {
                // Session revoked: report it and stay disconnected.
                logger.warning("realtime_session_revoked", mapOf("reason" to event.reason))
                sessionRevoked.yield(Unit)
            }
            else -> {
                logger.warning("realtime_disconnected", fields)
                reopen(link.current, link.scope)
            }
        }
    }

    private suspend fun reopen(current: Int, scope: CoroutineScope) {
        val dead = mutex.withLock {
            if (current != generation) return
            // Marks the connection unstable before drawing the next delay, and detaches the dead
            // transport so it can be closed outside the lock.
            reconnection.unstable()
            reconnection.wait(scope, reconnection.nextDelay()) { connect(current, scope) }
            transport.also { transport = null }
        }
        dead?.close()
    }

    private suspend fun isCurrent(value: Int): Boolean = mutex.withLock { value == generation }

    /**
     * Gates delivery checks: false whenever the app is backgrounded or no transport is open.
     */
    private suspend fun deliveryAllowed(): Boolean = mutex.withLock { foregroundActive && transport != null }

    /**
     * Kotlin runs this initializer before either constructor body, so the mutex exists before any
     * method is called.
     */
    private val mutex = Mutex()
}
