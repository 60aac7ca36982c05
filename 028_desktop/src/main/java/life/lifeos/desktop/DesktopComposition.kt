/*
 * Assembles the desktop app. desktopFeatures is the build's fixed list of feature modules.
 * DesktopComposition creates the logger, scopes, network configuration, platform, shell services,
 * notice pieces, shell and voice in field order, and exposes the window model, tray and frame
 * files to the window host. Control then enters through start, receive, trayClicked, the label
 * functions and close. Several callbacks close over the composition and reach presenter or shell,
 * which are assigned later during construction, so they are valid only after the constructor
 * finishes. DesktopShellPlatform supplies the shell's image context, network registry, monotonic
 * clock and the absent upgrade route.
 */
package life.lifeos.desktop

import androidx.compose.ui.window.TrayState
import coil3.PlatformContext
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import life.lifeos.core.featurekit.AppPlatform
import life.lifeos.core.featurekit.DesktopAppPlatform
import life.lifeos.core.featurekit.DesktopDirectories
import life.lifeos.core.featurekit.DesktopHost
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.calls.DesktopCalls
import life.lifeos.core.featurekit.sources.ShownSources
import life.lifeos.core.network.ClientDevice
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.Contour
import life.lifeos.core.network.FileRouteMemory
import life.lifeos.core.network.NetworkSetup
import life.lifeos.core.observability.Logger
import life.lifeos.core.push.ShownNotifications
import life.lifeos.core.shell.ShellComposition
import life.lifeos.core.shell.ShellConfiguration
import life.lifeos.core.shell.ShellPlatform
import life.lifeos.core.shell.ShellServices
import life.lifeos.core.shell.ShellSetup
import life.lifeos.core.shell.UpgradeRoute
import life.lifeos.core.shell.session.AppVisibility
import life.lifeos.core.shell.session.NetworkRegistry
import life.lifeos.core.shell.session.ShellScopes
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.webisland.CefRuntime
import life.lifeos.desktop.host.DesktopOs
import life.lifeos.desktop.host.InterfaceNetworkRegistry
import life.lifeos.desktop.notify.CallWatch
import life.lifeos.desktop.notify.DesktopNotices
import life.lifeos.desktop.notify.DesktopPush
import life.lifeos.desktop.notify.MessageWatch
import life.lifeos.desktop.notify.NoticeActivation
import life.lifeos.desktop.notify.NoticeClicks
import life.lifeos.desktop.notify.NoticeHost
import life.lifeos.desktop.notify.NoticeLinks
import life.lifeos.desktop.notify.NoticePresenter
import life.lifeos.desktop.notify.NoticeReading
import life.lifeos.desktop.notify.NoticeReads
import life.lifeos.desktop.notify.ShellNoticeSource
import life.lifeos.desktop.notify.ToastIdentity
import life.lifeos.desktop.notify.TrayPresenter
import life.lifeos.desktop.secure.KeyringApplication
import life.lifeos.desktop.secure.OsSecureStores
import life.lifeos.desktop.voice.DesktopVoice
import life.lifeos.desktop.voice.DesktopVoiceHost
import life.lifeos.desktop.window.DesktopWindowModel
import life.lifeos.desktop.window.FrameFiles
import life.lifeos.feature.administration.AdministrationFeatureModule
import life.lifeos.feature.agents.AgentsFeatureModule
import life.lifeos.feature.agentvariablesartifact.AgentVariablesArtifactFeatureModule
import life.lifeos.feature.artifactviewer.ArtifactViewerFeatureModule
import life.lifeos.feature.calendarartifact.CalendarArtifactFeatureModule
import life.lifeos.feature.callscreen.CallScreenFeatureModule
import life.lifeos.feature.capabilities.CapabilitiesFeatureModule
import life.lifeos.feature.chartartifact.ChartArtifactFeatureModule
import life.lifeos.feature.connectorartifact.ConnectorArtifactFeatureModule
import life.lifeos.feature.contacts.ContactsFeatureModule
import life.lifeos.feature.conversation.ConversationFeatureModule
import life.lifeos.feature.currencyartifact.CurrencyArtifactFeatureModule
import life.lifeos.feature.emailartifact.EmailArtifactFeatureModule
import life.lifeos.feature.fileartifact.FileArtifactFeatureModule
import life.lifeos.feature.locationartifact.LocationArtifactFeatureModule
import life.lifeos.feature.login.LoginFeatureModule
import life.lifeos.feature.mail.MailFeatureModule
import life.lifeos.feature.notifications.NotificationsFeatureModule
import life.lifeos.feature.onboarding.OnboardingFeatureModule
import life.lifeos.feature.organizations.OrganizationsFeatureModule
import life.lifeos.feature.people.PeopleFeatureModule
import life.lifeos.feature.roomdetails.RoomDetailsFeatureModule
import life.lifeos.feature.roomlist.RoomListFeatureModule
import life.lifeos.feature.scenarios.ScenariosFeatureModule
import life.lifeos.feature.secretrequestartifact.SecretRequestArtifactFeatureModule
import life.lifeos.feature.settingartifact.SettingArtifactFeatureModule
import life.lifeos.feature.settings.SettingsFeatureModule
import life.lifeos.feature.skills.SkillsFeatureModule
import life.lifeos.feature.studio.StudioFeatureModule
import life.lifeos.feature.tasks.TasksFeatureModule
import life.lifeos.feature.telegram.TelegramFeatureModule
import life.lifeos.feature.telegramadmin.TelegramAdminFeatureModule
import life.lifeos.feature.telegramchat.TelegramChatFeatureModule
import life.lifeos.feature.weatherartifact.WeatherArtifactFeatureModule
import life.lifeos.feature.webscreens.WebScreensFeatureModule
import life.lifeos.feature.workspacepreparation.WorkspacePreparationFeatureModule
import life.lifeos.stubs.glasses.StandInGlasses

/**
 * The feature modules in this build. Registration sorts them by name, so the order here does not
 * matter; each feature part adds its one object here when it joins the build.
 */
internal val desktopFeatures: List<FeatureModule> = listOf(
    AdministrationFeatureModule,
    AgentVariablesArtifactFeatureModule,
    AgentsFeatureModule,
    ArtifactViewerFeatureModule,
    CalendarArtifactFeatureModule,
    CallScreenFeatureModule,
    CapabilitiesFeatureModule,
    ChartArtifactFeatureModule,
    ConnectorArtifactFeatureModule,
    ContactsFeatureModule,
    ConversationFeatureModule,
    CurrencyArtifactFeatureModule,
    EmailArtifactFeatureModule,
    FileArtifactFeatureModule,
    LocationArtifactFeatureModule,
    LoginFeatureModule,
    MailFeatureModule,
    NotificationsFeatureModule,
    OnboardingFeatureModule,
    OrganizationsFeatureModule,
    PeopleFeatureModule,
    RoomDetailsFeatureModule,
    RoomListFeatureModule,
    ScenariosFeatureModule,
    SecretRequestArtifactFeatureModule,
    SettingArtifactFeatureModule,
    SettingsFeatureModule,
    SkillsFeatureModule,
    StudioFeatureModule,
    TasksFeatureModule,
    TelegramAdminFeatureModule,
    TelegramChatFeatureModule,
    TelegramFeatureModule,
    WeatherArtifactFeatureModule,
    WebScreensFeatureModule,
    WorkspacePreparationFeatureModule,
)

/**
 * The desktop composition root: creates the real classes in the order their constructors need
 * (scopes, configuration, platform, services, the notice pieces, then the shell) and owns what
 * the window and the tray share with them.
 */
class DesktopComposition(private val launch: DesktopLaunch) {
    // Every child logger below derives from this one and writes to launch.sink.
    private val logger = Logger("desktop", launch.sink)

    private val data = launch.locations.data

    // Created early because the platform, the notice pieces and the shell launch their work in
    // these scopes.
    private val scopes = ShellScopes(logger.child("scopes"))

    // Without the origin property the origin is https on the build host. The client identity
    // reports the OS name, or an empty name if that property is unset. Routes are remembered in a
    // file under the data directory.
    private val configuration = ShellConfiguration(
        NetworkSetup(
            // -Dlifeos.origin points the app at another server, e.g. a local one; nothing else
            // changes.
            Contour(
                host = DesktopBuildConfig.HOST,
                urlScheme = DesktopBuildConfig.URL_SCHEME,
                origin = System.getProperty(ORIGIN_PROPERTY) ?: "https://${DesktopBuildConfig.HOST}",
            ),
            ClientIdentity(
                platform = launch.os.clientPlatform,
                version = DesktopBuildConfig.VERSION_NAME,
                build = DesktopBuildConfig.BUILD_NUMBER.toString(),
                device = ClientDevice(ClientDevice.Form.Computer, System.getProperty("os.name").orEmpty()),
            ),
            FileRouteMemory(data.resolve(ROUTE_MEMORY).toFile()),
        ),
        launch.sink,
    )

    /** Window visibility and focus, shared by the window, the tray and the notices. */
    val window = DesktopWindowModel()

    /** The tray the window host shows; its balloons are the notices' fallback. */
    val tray = TrayState()

    /** Reads and writes the window frame and the source pick. */
    val frameFiles = FrameFiles(data, logger.child("window"))

    /** Clears shown notices through [presenter], which exists once construction is done. */
    private val shownNotifications = object : ShownNotifications {
        // presenter is assigned after this object, so these calls are valid only once construction
        // has finished.
        override fun clearConversations() = presenter.withdraw()

        override fun clearRoom(roomId: String) = presenter.dismiss(roomId)
    }

    // Secrets are kept in the OS secure store for this application id and display name, with
    // data/secrets passed along. The lambda builds the calls media from a store the platform
    // supplies.
    private val app = DesktopAppPlatform(
        DesktopHost(
            DesktopDirectories(launch.locations.cache.toFile(), data),
            shownNotifications,
            OsSecureStores.of(
                launch.os,
                KeyringApplication(DesktopBuildConfig.APPLICATION_ID, DesktopBuildConfig.DISPLAY_NAME),
                data.resolve(SECRETS),
            ),
            launch.zonePinned,
        ),
        { store -> DesktopCalls.media(store, logger.child("calls")) },
        scopes.main,
        logger.child("platform"),
    )

    // ShellServices comes before the notice pieces because reads, presenter and the shell use its
    // services and navigator.
    private val base = ShellServices(ShellSetup(configuration, scopes, desktopFeatures), DesktopShellPlatform(app, window))

    // The open callback calls shell, which init assigns later, so clicks must not be handled
    // before construction ends.
    private val clicks = NoticeClicks(window, scopes.main) { roomId, accountId -> shell.openRoom(roomId, accountId) }

    // Services are passed as a lambda, so they are read at each use rather than here.
    private val reads = NoticeReads({ base.services }, scopes.background, logger.child("notices"))

    /** The notices' fallback: tray balloons, the last one's room kept for a click on the tray. */
    private val trayNotices = TrayPresenter(tray, logger.child("notices"))

    // The presenter is chosen by OS. Its labels and actions go through function objects holding
    // the composition, clicks and reads, so labels are looked up in the current language at each
    // use.
    private val presenter: NoticePresenter = DesktopNotices.presenter(
        launch.os,
        NoticeHost(
            appName = DesktopBuildConfig.DISPLAY_NAME,
            openLabel = OpenLabelFunction(this),
            open = OpenNoticeFunction(clicks),
            fallback = trayNotices,
            reading = NoticeReading(ReadLabelFunction(this), MarkReadFunction(reads)),
            // Only Windows toasts carry links back into the app.
            toasts = if (launch.os == DesktopOs.Windows) {
                ToastIdentity(DesktopBuildConfig.APPLICATION_ID, NoticeLinks(DesktopBuildConfig.URL_SCHEME))
            } else {
                null
            },
        ),
        logger.child("notices"),
    )

    val shell: ShellComposition

    internal val voice: DesktopVoice

    init {
        // Both watches below read from this one source, built on the shell's services, navigator
        // and window.
        val source = ShellNoticeSource(base.services, base.navigator, window)
        // Messages and calls from the push service are watched in the background scope and shown
        // through the same presenter that clears notices.
        val push = DesktopPush(
            base.services.push,
            listOf(MessageWatch(source, presenter, scopes.background), CallWatch(source, presenter, scopes.background)),
            presenter,
        )
        // Assigned after presenter, so everything that reaches shell through the composition works
        // once init ends.
        shell = ShellComposition(base, push)
        // -Dlifeos.glasses=stand-in hands voice mode the stand-in glasses of stubs/glasses.
        if (System.getProperty(GLASSES_PROPERTY) == "stand-in") base.services.voiceMode?.glasses = StandInGlasses()
        // Voice is built on the finished shell; wake models live under data, and the host uses the
        // platform's store.
        voice = DesktopVoice(shell, window, DesktopVoiceHost(launch.os, data.resolve(WAKE_MODELS), app.store))
    }

    /** Starts the shell and the voice host, and brings back the source picked last time. */
    fun start() {
        // The shell starts before voice, and both start before the pick is restored, which reads
        // shell.services.
        shell.start()
        voice.start()
        val services = shell.services
        // The saved pick is restored on the main scope while watching the chat sources as they are
        // shown; with no saved pick nothing is restored.
        frameFiles.readPick()?.let { saved ->
            scopes.main.launch { services.sourceSelection.restore(saved, ShownSources.watch(services.contributions.chatSources)) }
        }
        // Only changes are written, so the saved pick survives until the restore has run.
        scopes.main.launch { services.sourceSelection.pick.drop(1).collect(PickCollector(this@DesktopComposition)) }
    }

    /**
     * A message from a later launch, or the link this one was started with: a notice action goes to
     * the presenter; anything else raises the window, and a link is then opened.
     */
    fun receive(message: String) {
        // A message the presenter accepts as a notice action ends here without raising the window;
        // a presenter without NoticeActivation never accepts one.
        if ((presenter as? NoticeActivation)?.activate(message) == true) return
        window.show()
        // An empty message only raises the window.
        if (message.isNotEmpty()) shell.handle(message)
    }

    /** A click on the tray icon or its balloon: the window, and the room of the balloon shown last. */
    fun trayClicked() {
        // takeClicked hands over the kept target; when there is none, open is called with a null
        // room and account.
        val target = trayNotices.takeClicked()
        clicks.open(target?.roomId, target?.accountId)
    }

    /** The label of a notice's open action, in the current language. */
    fun openLabel(): String = shell.services.localizer.text(StringKeys.conversationArtifactsOpenOpen)

    /** The label of a notice's mark-read action, in the current language. */
    fun readLabel(): String = shell.services.localizer.text(StringKeys.messengerRoomMenuMarkRead)

    /** Writes out the queued preferences and stops the browser before the process ends. */
    fun close() {
        // Preferences are written out first, then the browser runtime is shut down.
        app.flush()
        CefRuntime.shutdown()
    }

    private companion object {
        /**
         * Names of -D system properties, read during construction.
         */
        const val ORIGIN_PROPERTY = "lifeos.origin"
        const val GLASSES_PROPERTY = "lifeos.glasses"
        /**
         * File and directory names resolved under the data directory.
         */
        const val ROUTE_MEMORY = "route"
        const val SECRETS = "secrets"
        const val WAKE_MODELS = "wake-models"
    }
}

/** The desktop's ports to the shell. The desktop has no store page, so no upgrade route. */
private class DesktopShellPlatform(
    override val app: AppPlatform,
    override val visibility: AppVisibility,
) : ShellPlatform {
    /**
     * The single JVM context Coil provides for loading images.
     */
    override val images: PlatformContext = PlatformContext.INSTANCE

    override val network: NetworkRegistry = InterfaceNetworkRegistry()

    /**
     * nanoTime is monotonic, so intervals stay correct across wall-clock changes; dividing by a
     * million turns nanoseconds into milliseconds, e.g. 2_500_000_000 ns becomes 2_500 ms.
     */
    override fun monotonicMillis(): Long = System.nanoTime() / 1_000_000

    override val upgrade: UpgradeRoute? = null
}
