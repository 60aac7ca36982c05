package life.lifeos.core.shell

import kotlinx.coroutines.Dispatchers
import life.lifeos.core.featurekit.AppCore
import life.lifeos.core.featurekit.AppPlatform
import life.lifeos.core.featurekit.NetworkParts
import life.lifeos.core.network.AuthorizedApiClient
import life.lifeos.core.network.ClientConfigSource
import life.lifeos.core.network.RequestFactory
import life.lifeos.core.network.ServerClock
import life.lifeos.core.network.ServerReachability
import life.lifeos.core.network.UpgradeMonitor
import life.lifeos.core.observability.ClientMetricsSwitch
import life.lifeos.core.observability.Logger
import life.lifeos.core.realtime.CentrifugeTransportFactory
import life.lifeos.core.realtime.RealtimeService
import life.lifeos.core.session.AuthApi
import life.lifeos.core.session.SessionStore
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.SnapshotCache
import life.lifeos.core.sync.SyncDependencies

/**
 * The core services of one app process, built from the [configuration] and the [platform] in the
 * order their constructors need one another: the session over the auth endpoints, the API client
 * over the session, then the messenger data layer and realtime over the API client.
 */
internal class CoreAssembly(
    configuration: ShellConfiguration,
    platform: AppPlatform,
    logger: Logger,
) {
    /** The server time estimate every API response calibrates. */
    val serverClock = ServerClock()

    /** Client metrics stay off until a recorder is attached. */
    val clientMetrics = ClientMetricsSwitch()

    /** The per-account snapshot store; bound to an account when its session begins. */
    val cache = SnapshotCache(platform.cacheDirectory.resolve(SNAPSHOTS), logger.child("cache"), perAccount = true)

    val core: AppCore

    init {
        val network = configuration.network
        val factory = RequestFactory(configuration.contour, configuration.identity)
        val upgrade = UpgradeMonitor()
        val auth = AuthApi(network.transport, factory, upgrade)
        val session = SessionStore(
            api = auth,
            store = platform.secureStore(SESSION_STORE, logger.child("secure-store")),
            logger = logger.child("session"),
            freshConnections = { network.resetIdleConnections() },
        )
        val api = processApiClient(ApiParts(network.transport, factory, session, upgrade, serverClock), logger.child("api"))
        val reachability = ServerReachability(network.transport, factory)
        val sync = SyncDependencies(MessengerApi(api), cache, logger.child("sync"), reachability::reachable, clientMetrics)
        val realtime = RealtimeService(
            api,
            sync.hub,
            CentrifugeTransportFactory("lifeos-${configuration.identity.platform}", configuration.identity.version),
            logger.child("realtime"),
        )
        core = AppCore(
            contour = configuration.contour,
            identity = configuration.identity,
            logger = logger,
            network = NetworkParts(api, auth, upgrade, ClientConfigSource(network.transport, factory, logger.child("client-config"))),
            session = session,
            sync = sync,
            realtime = realtime,
        )
    }

    private companion object {
        const val SNAPSHOTS = "snapshots"
        const val SESSION_STORE = "session"
    }
}

/** Builds an API client from [ApiParts], running on the default dispatcher. */
internal fun processApiClient(parts: ApiParts, logger: Logger): AuthorizedApiClient =
    AuthorizedApiClient(
        transport = parts.transport,
        factory = parts.factory,
        tokens = parts.tokens,
        upgrade = parts.upgrade,
        logger = logger,
        decoding = Dispatchers.Default,
        serverClock = parts.serverClock,
    )
