/*
 * Builds the app shell's runtime from one set of shell services and exposes the screens the UI
 * composes. The init block wires collaborators in dependency order: session storage, the network
 * route lifecycle, the connection feed, the network watch, the session lifecycle, incoming links
 * and voice screens. start then launches them once. Deep links, room opens and push targets are
 * submitted to an open gate, which session phase changes inform about sign-in and sign-out.
 * Screens resolve through the registrar, and an unavailable screen stands in for any missing one,
 * logging each missing name once.
 */
package life.lifeos.core.shell

import androidx.compose.runtime.Composable
import coil3.ImageLoader
import java.net.URI
import java.net.URISyntaxException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.navigation.Route
import life.lifeos.core.network.NetworkRoute
import life.lifeos.core.observability.OnceGate
import life.lifeos.core.session.SessionPhase
import life.lifeos.core.shell.navigation.AgentTalk
import life.lifeos.core.shell.navigation.AppNavigator
import life.lifeos.core.shell.navigation.IncomingLinks
import life.lifeos.core.shell.navigation.LinkOutcome
import life.lifeos.core.shell.navigation.LinkOwner
import life.lifeos.core.shell.navigation.LinkReports
import life.lifeos.core.shell.navigation.OAuthReturns
import life.lifeos.core.shell.navigation.OpenGate
import life.lifeos.core.shell.navigation.ServiceScreenFacts
import life.lifeos.core.shell.navigation.ShellShares
import life.lifeos.core.shell.navigation.VoiceScreenParts
import life.lifeos.core.shell.navigation.VoiceScreens
import life.lifeos.core.shell.session.AppForeground
import life.lifeos.core.shell.session.AppRouteEffects
import life.lifeos.core.shell.session.AppSessionSteps
import life.lifeos.core.shell.session.ConnectionFeed
import life.lifeos.core.shell.session.NetworkChange
import life.lifeos.core.shell.session.NetworkLifecycle
import life.lifeos.core.shell.session.NetworkWatch
import life.lifeos.core.shell.session.SessionLifecycle
import life.lifeos.core.shell.session.SessionResources
import life.lifeos.core.shell.session.SessionStorage
import life.lifeos.core.shell.session.ShellPush
import life.lifeos.core.shell.session.ShellScopes
import life.lifeos.core.shell.session.ShellVisibility
import life.lifeos.core.shell.ui.ChatsRoot
import life.lifeos.core.shell.ui.ColumnOverlays
import life.lifeos.core.shell.ui.ShellRail
import life.lifeos.core.shell.ui.ShellViews
import life.lifeos.core.shell.ui.UnavailableScreen
import life.lifeos.core.shell.ui.VoiceMiniInSheet

class ShellComposition(
    private val base: ShellServices,
    private val push: ShellPush,
) {
    val platform: ShellPlatform get() = base.platform

    val scopes: ShellScopes get() = base.scopes

    val navigator: AppNavigator get() = base.navigator

    val services: AppServices get() = base.services

    val registrar: FeatureRegistrar get() = base.registrar

    val imageLoader: ImageLoader get() = base.imageLoader

    val networkRoute: NetworkRoute get() = base.configuration.network.route

    private val logger = base.configuration.logger("app")

    /** Reports each unbound route or screen once. */
    private val unregistered = OnceGate()

    /**
     * Guards start. Only the first call that flips this from false to true proceeds, including
     * when calls race.
     */
    private val started = AtomicBoolean(false)

    /**
     * Failed link outcomes surface by setting missing. The lambda reads missing only when a report
     * runs, which happens after construction, so it does not matter that missing is declared
     * further down.
     */
    private val reports = LinkReports(services, logger) { missing.value = it }

    private val opening = OpenGate(
        now = base.platform::monotonicMillis,
        logger = logger.child("open"),
    )

    /**
     * Room opens go straight to openRoom, which itself submits to the gate, while other work is
     * deferred through the gate's submit.
     */
    internal val talk = AgentTalk(services, open = ::openRoom, defer = opening::submit)

    val shares = ShellShares(
        services,
        base.navigator,
        openRoom = ::openRoom,
    )

    /**
     * Holds the text of the link that could not be opened. Reports set it and leaveMissingLink
     * clears it.
     */
    private val missing = MutableStateFlow<String?>(null)

    /** The link that failed to open, or null. */
    val missingLink: StateFlow<String?> = missing.asStateFlow()

    private val chatsRoot: @Composable () -> Unit =
        { ChatsRoot(services) }

    /**
     * The root lambda calls rootScreen() on every composition, so the choice follows whether the
     * chat source is registered at that time.
     */
    internal val views = ShellViews(
        root = { rootScreen()() },
        route = ::view,
        card = registrar::cardWidth,
        rail = { ShellRail(this) },
        columnOverlays = { ColumnOverlays(registrar.overlays) },
        sheetFooter = { VoiceMiniInSheet(services) },
    )

    /**
     * These collaborators are assigned once in init, in the order their constructors depend on
     * each other.
     */
    private val routing: NetworkLifecycle

    private val connection: ConnectionFeed

    private val network: NetworkWatch

    val lifecycle: SessionLifecycle

    private val links: IncomingLinks

    init {
        // The image loader is passed as a lambda, so storage reads it from base when it needs it.
        val storage = SessionStorage(
            base.cache,
            { base.imageLoader },
            services.artifacts.services.downloads,
            logger.child("session"),
        )
        routing = NetworkLifecycle(
            networkRoute,
            AppRouteEffects(base),
            logger.child("network-route"),
        )
        val recovery = services.sync.recovery
        // On a network change, this object gets the route lifecycle, a way to drop open
        // connections and a callback that kicks sync recovery.
        val change = NetworkChange(
            routing,
            base.configuration.network::dropConnections,
            logger.child("network"),
            recovery::kick,
        )
        connection = ConnectionFeed(services.connection, scopes.main)
        // Platform network events reach the change handler through connection.watching, so the
        // connection feed sees each change as well.
        network = NetworkWatch(
            platform.network,
            scopes.background,
            connection.watching(change),
            logger.child("network"),
        )
        lifecycle =
            SessionLifecycle(
                services,
                AppSessionSteps(
                    services,
                    SessionResources(storage, platform.visibility),
                    push,
                    scopes,
                ),
                push,
                scopes,
            )
        val contour = base.configuration.contour
        val returns = OAuthReturns(services.authRedirects, services.connectorBrowser::deliver)
        links = IncomingLinks(
            LinkOwner(contour.urlScheme, contour.host, contour.hosts),
            returns,
            registrar.deepLinks,
            navigator,
        )
        val voiceParts = VoiceScreenParts(navigator, registrar.deepLinks, services.sourceSelection)
        // voiceMode may be null, and then no voice screens are attached.
        services.voiceMode?.screens = VoiceScreens(
            voiceParts,
            ServiceScreenFacts(services, registrar.menu),
            contour.host,
            scopes.main,
        )
    }

    /** Starts the observers and the launch sequence; later calls do nothing. */
    fun start() {
        if (!started.compareAndSet(false, true)) return
        routing.watch(scopes.background)
        // The connection feed combines three inputs: current network presence, whether the network
        // route has failed and the realtime status stream.
        connection.start(
            platform.network.networkPresent(),
            networkRoute.state.map { it.failed },
            services.realtime.status.stream(),
        )
        network.start()
        // Route preparation and recovery serving run as separate background coroutines, so neither
        // blocks the rest of start.
        scopes.background.launch { routing.prepare() }
        scopes.background.launch { services.sync.recovery.serve() }
        lifecycle.start()
        push.watchRetries(scopes.background)
        // Phase changes are collected on the main scope, so phaseChanged and the gate updates it
        // makes run there.
        scopes.main.launch { lifecycle.phase.collect { phaseChanged(it) } }
        ShellVisibility(
            routing,
            AppForeground(base, lifecycle),
            scopes.background,
        ).observe(platform.visibility)
    }

    /**
     * Asks the route lifecycle to treat the network as available again, on the background scope.
     */
    fun retryNetwork() {
        scopes.background.launch { routing.available() }
    }

    /** Clears the missing link and returns to the root with nothing presented over it. */
    fun leaveMissingLink() {
        missing.value = null
        navigator.dismissPresented()
        navigator.backToRoot()
    }

    /**
     * Restoring changes nothing, so submitted errands keep waiting. SignedIn passes the user id to
     * the gate and kicks recovery. SignedOut tells the gate.
     */
    internal fun phaseChanged(phase: SessionPhase) {
        when (phase) {
            SessionPhase.Restoring -> Unit
            is SessionPhase.SignedIn -> {
                opening.signedIn(phase.user.id)
                services.sync.recovery.kick()
            }
            SessionPhase.SignedOut -> opening.signedOut()
        }
    }

    /**
     * Falls back to an unavailable screen named after the route's class, or "Route" when the class
     * has no simple name, such as an anonymous class.
     */
    fun view(route: Route): @Composable () -> Unit =
        registrar.routes.resolve(route) ?: unavailable(route::class.simpleName ?: "Route", "route_unregistered")

    /**
     * Chats become the root only when a "lifeos" chat source is contributed. Otherwise the root is
     * the RoomList unavailable screen.
     */
    fun rootScreen(): @Composable () -> Unit =
        if (services.contributions.chatSource("lifeos") != null) chatsRoot
        else unavailable("RoomList", "root_screen_unregistered")

    fun signInScreen(): @Composable () -> Unit =
        registrar.signInScreen ?: unavailable("Login", "sign_in_screen_unregistered")

    fun handle(link: String) {
        val url =
            try {
                URI(link)
            } catch (malformed: URISyntaxException) {
                // A link that does not parse as a URI is logged with its parser reason, or an
                // empty reason, and dropped without a report.
                logger.warning("deep_link_malformed", mapOf("reason" to (malformed.reason ?: "")))
                return
            }
        // OAuth returns are handled at once; every other link waits behind the open gate.
        if (links.carriesOAuthReturn(url)) {
            reports.report(links.handle(url), url)
            return
        }
        // The link is parsed now but resolved only when the gate runs the errand. Before the first
        // sign-in, which the errand waits for whatever the account, the link also opens at once
        // behind the sign-in screen, so that screen can preview it (an organization invitation).
        if (opening.beforeFirstSignIn) links.handle(url)
        // The report runs with the outcome of this later handle call, not the early preview one.
        opening.submit { reports.report(links.handle(url), url) }
    }

    /** Opens a room through the open gate. */
    fun openRoom(
        roomId: String,
        accountId: String? = null,
        topicId: Long? = null,
    ) {
        opening.submit {
            // Only an Unhandled outcome is logged. Other outcomes are left to the link handler.
            if (links.openRoom(roomId, accountId, topicId) == LinkOutcome.Unhandled)
                logger.warning("push_open_room_missing")
        }
    }

    /** Opens an invitation notification's target on LifeOS. */
    fun openInvitations(invitationId: String?) {
        // The log records only whether an invitation id was given, never the id itself.
        openOnLifeos("push_open_invitations", mapOf("named" to (invitationId != null).toString()))
        { services.invitationsFocus.request(invitationId) }
    }

    /** Opens the consent a face-presence push names, by asking for focus on it. */
    fun openFaceConsent(consentId: String) {
        openOnLifeos("push_open_face_consent", emptyMap())
        { services.faceConsentFocus.request(consentId) }
    }

    /** Through the open gate: returns to the root and to LifeOS, then focuses the target. */
    private fun openOnLifeos(event: String, fields: Map<String, String>, focus: () -> Unit) {
        // The order matters: leave any pushed screens, switch the source back to LifeOS, then
        // request focus so it applies on the LifeOS view, then log the event.
        opening.submit {
            navigator.backToRoot()
            services.sourceSelection.returnToLifeos()
            focus()
            logger.info(event, fields)
        }
    }

    /** Logs a refused room launch. */
    fun refuseRoomLaunch(reason: String) {
        logger.warning("launch_room_refused", mapOf("reason" to reason))
    }

    private fun unavailable(
        name: String,
        event: String,
    ): @Composable () -> Unit {
        // first returns true only the first time a name is seen, so two unregistered routes of the
        // same class log one error. Each call still returns a new unavailable screen.
        if (unregistered.first(name)) logger.error(event, mapOf("route" to name))
        return { UnavailableScreen(name) }
    }
}
