/*
 * Builds every shared service once, from the core and the platform, and hands them to features as
 * plain members. Kotlin runs property initializers and the init block top to bottom, so each
 * member can only use those declared above it. A member that needs one declared lower is given a
 * lambda that reads it at call time, as the microphone does with messageSpeech and voiceMode. The
 * init block then wires links that run both ways, registers sign-out steps and starts long-running
 * collectors on the main scope. signOut runs those steps before the session's own sign-out, while
 * endSession tears down calls and per-account state in a fixed order.
 */
package life.lifeos.core.featurekit

import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.ArtifactRendererRegistry
import life.lifeos.core.artifacts.SitePublishing
import life.lifeos.core.artifacts.SiteRoutes
import life.lifeos.core.artifacts.SiteRuntime
import life.lifeos.core.artifacts.VideoFrameJpeg
import life.lifeos.core.calls.CallCenter
import life.lifeos.core.calls.CallMediaPorts
import life.lifeos.core.calls.CallRuntime
import life.lifeos.core.calls.CallSlot
import life.lifeos.core.calls.CallsApi
import life.lifeos.core.callmedia.CallVideoTracks
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.connection.ConnectionState
import life.lifeos.core.featurekit.connectors.ConnectorBrowser
import life.lifeos.core.featurekit.connectors.ConnectorBrowserParts
import life.lifeos.core.featurekit.connectors.ConnectorsApi
import life.lifeos.core.featurekit.consent.AiConsent
import life.lifeos.core.featurekit.consent.AiConsentApi
import life.lifeos.core.featurekit.consent.AiConsentStore
import life.lifeos.core.featurekit.consent.LaunchSession
import life.lifeos.core.featurekit.device.MessageSpeech
import life.lifeos.core.featurekit.device.MicrophoneUse
import life.lifeos.core.featurekit.device.counted
import life.lifeos.core.featurekit.device.silencing
import life.lifeos.core.featurekit.device.yieldingTo
import life.lifeos.core.featurekit.exports.ExportOutlet
import life.lifeos.core.featurekit.exports.SavedExportCenter
import life.lifeos.core.featurekit.glasses.GlassesMirror
import life.lifeos.core.featurekit.groupcalls.CallPresence
import life.lifeos.core.featurekit.groupcalls.GroupCallsParts
import life.lifeos.core.featurekit.groupcalls.SessionCalls
import life.lifeos.core.featurekit.groupcalls.assembleGroupCalls
import life.lifeos.core.featurekit.imports.ImportOutlet
import life.lifeos.core.featurekit.imports.TelegramImportCenter
import life.lifeos.core.featurekit.imports.TimelinePosting
import life.lifeos.core.featurekit.messenger.MessagePinning
import life.lifeos.core.featurekit.messenger.ReactionRollbacks
import life.lifeos.core.featurekit.models.ScreenModelStore
import life.lifeos.core.featurekit.onboarding.OnboardingSession
import life.lifeos.core.featurekit.onboarding.WorkspaceReadiness
import life.lifeos.core.featurekit.people.PersonBlocks
import life.lifeos.core.featurekit.share.ShareInbox
import life.lifeos.core.featurekit.sources.ChatSourceSelection
import life.lifeos.core.featurekit.sources.FaceConsentFocus
import life.lifeos.core.featurekit.sources.InvitationsFocus
import life.lifeos.core.featurekit.telegram.assembleTelegram
import life.lifeos.core.featurekit.telegram.assembleTelegramCalls
import life.lifeos.core.featurekit.transfers.LargeUploads
import life.lifeos.core.featurekit.transfers.TransferCenter
import life.lifeos.core.featurekit.transfers.VideoFrameUploads
import life.lifeos.core.featurekit.voicemode.VoiceHandsFree
import life.lifeos.core.featurekit.voicemode.VoiceLaunches
import life.lifeos.core.featurekit.voicemode.VoiceModeNotifications
import life.lifeos.core.featurekit.voicemode.VoiceModeParts
import life.lifeos.core.featurekit.voicemode.assembleVoiceMode
import life.lifeos.core.featurekit.voicemode.silence
import life.lifeos.core.format.TimeContext
import life.lifeos.core.format.context
import life.lifeos.core.glasses.GlassesLink
import life.lifeos.core.groupcalls.GroupCallEnvironment
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.network.ServerFeatures
import life.lifeos.core.push.PushRegistrar
import life.lifeos.core.realtime.PresenceApi
import life.lifeos.core.realtime.PresenceDirectory
import life.lifeos.core.realtime.PresencePulse
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.RoomCatalog
import life.lifeos.core.sync.RoomPreferenceWriter
import life.lifeos.core.sync.SessionUpload
import life.lifeos.core.sync.SourceStorage
import life.lifeos.core.sync.SyncTopic
import life.lifeos.core.sync.TimelineDirectory
import life.lifeos.core.sync.alerts.AlertCenter
import life.lifeos.core.sync.alerts.ConnectionRecovery
import life.lifeos.core.voicemode.VoiceModeApi
import life.lifeos.core.voicemode.VoiceModeRuntime
import life.lifeos.core.voicemode.VoiceSightSupport
import life.lifeos.core.webisland.WebSessionBridge

/**
 * The services every feature is handed: each member is the real service, made once from the
 * [core] and the [platform], in the order their constructors need one another.
 */
class AppServices(
    private val core: AppCore,
    private val platform: AppPlatform,
) {
    /**
     * These members only re-expose parts of the core, so features reach them without holding the
     * core itself.
     */
    val contour = core.contour
    val identity = core.identity
    val logger = core.logger
    val session = core.session
    val sync = core.sync
    val realtime = core.realtime
    val api = core.network.api
    val auth = core.network.auth
    val upgrade = core.network.upgrade
    val config = core.network.config
    val messenger = core.sync.api

    /** Where features keep snapshots of their sources; null when sources stay off disk. */
    val sources: SourceStorage? = core.sync.takeIf { core.sourcesOnDisk }

    val mainScope: CoroutineScope = platform.mainScope
    val cacheDirectory: File = platform.cacheDirectory
    val imageCodec = platform.imageCodec
    val shownNotifications = platform.shownNotifications
    val backgroundMayStop: Boolean = platform.backgroundMayStop
    private val store = platform.store

    /** Steps run before sign-out; first, since assembling services below registers some. */
    private val signOutSteps = CopyOnWriteArrayList<suspend () -> Unit>()

    /** Set by the shell once its navigator exists. */
    var navigator: Navigator? = null

    /** The app's own links; set by the shell once the deep links are registered. */
    var ownLinks: OwnLinks? = null

    val preferences = AppPreferences(store, PreferredLanguagesRef(platform))
    /**
     * Cache behind the localizer getter; it holds the last localizer built, for whatever locale
     * was current then.
     */
    private var shownLocalizer: Localizer? = null

    /** The localizer of the locale in effect now; rebuilt when the locale changes. */
    val localizer: Localizer
        get() {
            val locale = preferences.locale
            // The cached localizer is reused while its locale equals the preference. After a
            // switch, the first read builds a localizer for the new locale and caches it, so later
            // reads build nothing until the locale changes again.
            return shownLocalizer?.takeIf { it.locale == locale } ?: Localizer(locale).also { shownLocalizer = it }
        }

    val toasts = ToastCenter(logger.child("toasts"))
    val caches = AppCaches(store)
    val accountDefaults = AccountDefaults(contour.host, logger.child("account-defaults"), store)
    /**
     * Intents, drafts and sent letters all sit on accountDefaults, so they must be declared after
     * it.
     */
    val intents = IntentLedger(accountDefaults)
    val drafts = ComposerDrafts(accountDefaults)
    val sentLetters = SentLetters(accountDefaults)
    internal val legalAcceptance = LegalAcceptance(store)
    val launchSession = LaunchSession(store)
    val features = ServerFeatures(api, logger.child("features"))
    val account = AccountIdentity(api, logger.child("account"))
    val accountTimeZone = AccountTimeZone(api, logger.child("account-timezone"))

    /** The device clock, read in the account's zone while one is set. */
    val timeEnvironment = AccountTimeEnvironment(platform.timeEnvironment, accountTimeZone.zone)

    /** The calendar context of now, renewed after midnight and whenever the zone changes. */
    val timeContext: StateFlow<TimeContext> =
        TimeContextTracker(timeEnvironment, merge(platform.timeSignals, accountTimeZone.changes))
            .contexts()
            .stateIn(mainScope, SharingStarted.Eagerly, timeEnvironment.context())

    /**
     * The room catalogue and timeline directory come first because roomPreferences takes both.
     */
    val rooms = RoomCatalog(sync)
    val timelines = TimelineDirectory(sync)
    val roomPreferences = RoomPreferenceWriter(messenger, timelines, rooms)
    val personBlocks = PersonBlocks(messenger)
    val contributions = FeatureContributions(logger.child("features"))
    val sourceSelection = ChatSourceSelection(logger.child("sources"))
    val invitationsFocus = InvitationsFocus()
    val faceConsentFocus = FaceConsentFocus()
    /**
     * The navigator is passed as a lambda because the shell sets it after construction; each call
     * reads whatever is set then, which may still be null.
     */
    val taskViewFocus = TaskViewFocus { navigator }
    val screenModels = ScreenModelStore(logger.child("screen-models"))
    val voiceLaunches = VoiceLaunches()
    internal val voiceNotifications = VoiceModeNotifications(store)
    val handsFree = VoiceHandsFree()
    val microphoneUse = MicrophoneUse()
    val workspaceReadiness = WorkspaceReadiness()
    val onboarding = OnboardingSession(api, hints("onboarding"))
    val shares = ShareInbox()
    /**
     * The localizer lambda lets deferred actions use the locale current when they run, not the one
     * at startup.
     */
    val deferredActions = DeferredActions(mainScope, sync.sleeper, toasts, { localizer }, logger.child("deferred"))
    val archivePins = ArchiveRowPins(store)
    /**
     * AiConsent gets its own remote wrapper over api, a store over accountDefaults, and the main
     * scope in which it launches uploads.
     */
    val aiConsent = AiConsent(AiConsentApi(api), AiConsentStore(accountDefaults), mainScope, logger.child("ai-consent"))
    val clipboard = platform.clipboard(logger)
    val videoCompressor = platform.videoCompressor(logger)
    val fullScreenCalls = platform.fullScreenCalls(logger)
    val callTones = platform.callTones(logger)
    val callDevices = platform.callDevices
    val callAudio = platform.callAudio
    val webIsland = platform.webIsland(contour, WebSessionBridge(session, config, logger.child("web")), logger)
    val navigation = SessionNavigation { navigator }
    val authRedirects = AuthRedirects()

    val push = PushRegistrar(api, platform.pushKeys(logger), logger.child("push"), platform.pushDefaults)
    val presenceApi = PresenceApi(api)
    val presence = PresenceDirectory(presenceApi, sync.hub, sync.sleeper, logger.child("presence"))
    /**
     * deviceId() reads the stored id or creates one, so the pulse reports the same id on every
     * launch of this install.
     */
    val presencePulse = PresencePulse(presenceApi, deviceId(), sync.sleeper, logger.child("presence-pulse"))

    /**
     * One recovery object is shared: connection takes it, uploadRetries listens on its signals,
     * and the init block observes it.
     */
    val connectionRecovery = ConnectionRecovery()
    val connection = ConnectionState(mainScope, sync.sleeper, connectionRecovery)
    /**
     * alerts asks connection for isOnline through a lambda, so it sees the state at each check;
     * connection must therefore be declared first.
     */
    internal val alerts = AlertCenter(mainScope, sync.sleeper, logger.child("alerts"), connected = { connection.isOnline })

    /** Uploads retry whenever the connection is announced recovered. */
    val uploadRetries: Flow<Unit> = connectionRecovery.signals

    /**
     * Artifact services are built from core, platform and caches; playback is taken from them
     * because the microphone below needs it.
     */
    val artifacts = ArtifactRendererRegistry(artifactServices(core, platform, caches))
    val playback = artifacts.services.playback

    /** The device microphone: it pauses the player first, yields to a live dialogue, and counts its recordings. */
    val microphone = platform.microphone(logger)
        .silencing(MicrophonePauseRef(playback)) { messageSpeech }
        .yieldingTo { voiceMode?.state?.value?.isActive == true }
        .counted(microphoneUse)
    val sites = SitePublishing(SiteRoutes(api), LedgerSiteIntents(intents), SiteRuntime(mainScope, logger.child("sites"), hub = sync.hub))
    /**
     * PinningCall is handed this whole object, so it can reach any member once construction has
     * finished.
     */
    val pinning = MessagePinning(PinningCall(this), logger.child("pinning"))
    val connectors = ConnectorsApi(api)
    val connectorBrowser = ConnectorBrowser(
        connectors,
        ConnectorBrowserParts(contour.originURL.toString(), sync.sleeper, logger.child("connectors")),
        contour,
    )

    /**
     * The transfer keeper also gets the localizer as a lambda rather than a fixed instance.
     */
    val transfers = TransferCenter(mainScope, platform.transferKeeper({ localizer }, logger), logger.child("transfers"))
    val largeUploads = LargeUploads(features, transfers, SessionUpload(messenger, sync.sleeper, logger.child("uploads")))
    val videoFrames = VideoFrameUploads(features, messenger, VideoFrameJpegOf(VideoFrameJpeg), logger.child("video-frames"))

    val accountPreferences = assembleAccountPreferences(store)
    val telegram = assembleTelegram()
    /**
     * Both the export and import centres report outcomes through notify and read text through the
     * current localizer. telegram must be assembled first because they take its savedExports and
     * imports.
     */
    val savedExports = SavedExportCenter(
        mainScope,
        telegram.savedExports,
        ExportOutlet(transfers, ::notify, { localizer }),
        logger.child("saved-exports"),
    )
    val telegramImports = TelegramImportCenter(
        mainScope,
        telegram.imports,
        ImportOutlet(shares, TimelinePosting(timelines), ::notify, { localizer }),
        logger.child("telegram-imports"),
    )

    val callVideo = CallVideoTracks()
    /**
     * The call engine is passed as a lambda over callVideo rather than built here, and the relay
     * is present only when the platform has group media.
     */
    val calls = CallCenter(
        CallsApi(api),
        logger.child("calls"),
        CallMediaPorts({ platform.callEngine(callVideo, logger) }, platform.groupMedia?.rooms?.makeRelay),
        CallRuntime(mainScope),
    )
    /**
     * The voice API reads the locale through a lambda, so it follows locale changes. Sight falls
     * back to a function giving none when the platform offers no voice sight.
     */
    val voiceMode = assembleVoiceMode(
        VoiceModeParts(
            api = VoiceModeApi(api) { localizer.locale.rawValue },
            store = store,
            makeVoice = platform.groupMedia?.rooms?.makeVoice,
            sight = platform.groupMedia?.rooms?.voiceSight ?: { VoiceSightSupport.none },
        ),
        VoiceModeRuntime(mainScope, Dispatchers.IO),
        logger.child("voice-mode"),
    )
    /**
     * messageSpeech exists only when the platform has a speech reader, and it receives this whole
     * object.
     */
    val messageSpeech: MessageSpeech? =
        platform.speechReader(logger)?.let { MessageSpeech(it, this, platform.spokenAudio(logger)) }
    /**
     * One platform call supplies the devices, video and media that the Telegram call members below
     * reuse.
     */
    private val telegramVoice = platform.telegramCallVoice(logger)
    val telegramCallDevices = telegramVoice.devices
    val telegramCallVideo = telegramVoice.video
    val telegramCalls = assembleTelegramCalls(telegramVoice.media, store)
    val groupCalls = assembleGroupCalls(
        GroupCallsParts(
            api,
            sync.hub,
            intents,
            platform.groupMedia,
            CallSlot.anyOf(*listOfNotNull<CallSlot>(voiceMode).toTypedArray()),
        ),
        calls,
        GroupCallEnvironment(logger.child("group-calls"), CallRuntime(mainScope)),
    )
    /**
     * Joins the direct, group and Telegram call centres so that endSession can end them all at
     * once.
     */
    private val sessionCalls = SessionCalls(calls, groupCalls, telegramCalls.center)

    /** Which call surface covers the screen now. */
    val callPresence: StateFlow<CallPresence> =
        CallPresence.watch(calls.call, groupCalls.call).stateIn(mainScope, SharingStarted.Eagerly, CallPresence.None)

    /** The connected glasses, when voice mode has any. */
    val glasses: GlassesLink? get() = voiceMode?.glasses
    /**
     * Built only when voice mode exists; it is handed this object, the voice mode and the store.
     */
    val glassesMirror: GlassesMirror? = voiceMode?.let { GlassesMirror(this, it, store) }


    init {
        // voiceMode is built before groupCalls, which takes it as a slot, so it can only be
        // pointed back at calls and the group centre here, once both exist.
        voiceMode?.calls = CallSlot.anyOf(calls, groupCalls.center)
        voiceMode?.silence(playback, toasts, { localizer }, mainScope)
        // At sign-out these steps run in this order because the list keeps insertion order. Each
        // step builds its helper around this object only when it runs.
        beforeSignOut { ForgetContactMembership(this)() }
        beforeSignOut { ForgetSites(this)() }
        beforeSignOut { ForgetPersonBlocks(this)() }
        beforeSignOut { ForgetFeatures(this)() }
        beforeSignOut { SignOutVoiceMode(this)() }
        // Rollbacks invalidate the messenger topic and post notices under reactions. Their
        // collector and the two watchers after it are launched on the main scope, so all three
        // live as long as that scope does.
        val rollbacks = ReactionRollbacks(ReactionRolledBackRef(timelines), { InvalidateMessengerTopic(this)() }, Notices.of(this, "reactions"))
        mainScope.launch { CollectReactionRollbacks(this@AppServices, rollbacks)() }
        mainScope.launch { CollectPathReturns(connection, this@AppServices)() }
        mainScope.launch { ObserveConnectionRecovery(this@AppServices, connectionRecovery)() }
    }

    /** The platform's secret store under [alias], for what a feature keeps across restarts. */
    fun secureStore(alias: String): life.lifeos.core.session.SecureStore = platform.secureStore(alias, logger.child(alias))

    /** A scope for a feature's own work: a child of the main scope whose failures are logged. */
    fun featureScope(name: String): CoroutineScope =
        CoroutineScope(
            mainScope.coroutineContext + SupervisorJob(mainScope.coroutineContext[Job]) +
                FeatureExceptionHandler(logger.child(name)),
        )

    /** Registers a step that runs before the session is signed out. */
    fun beforeSignOut(step: suspend () -> Unit) {
        // CopyOnWriteArrayList lets steps be added from any thread while signOut walks the list.
        signOutSteps += step
    }

    /** Runs every registered step, each on its own so one failure stops none, then signs out. */
    suspend fun signOut() {
        // The loop walks a snapshot of the list, so a step added while it runs waits for the next
        // sign-out. A failure is logged by class name only, and session.signOut runs after every
        // step has had its turn.
        for (step in signOutSteps) {
            try {
                step()
            } catch (failure: Exception) {
                logger.warning("before_sign_out_failed", mapOf("reason" to failure.javaClass.simpleName))
            }
        }
        session.signOut()
    }

    /** Ends what the session left running on this device: its calls and per-account state. */
    suspend fun endSession() {
        // Unlike signOut, these steps run one after another with no catching, so a throwing step
        // skips the rest. Calls end first and ReturnToLifeos runs last.
        sessionCalls.end()
        SettleDeferredActions(this)()
        ClearScreenModels(this)()
        ClearShares(this)()
        ClearTaskViewFocus(this)()
        ClearVoiceLaunches(this)()
        ResetOnboarding(this)()
        ReturnToLifeos(this)()
    }

    /** The rooms holding messages not sent yet, read again on every outbox change. */
    fun unsentRooms(): Flow<Set<String>> = sync.outbox.changes.map { sync.outbox.unsentRooms() }

    /** Forgets the stored source snapshots under [prefix]. */
    fun forgetSourceSnapshots(prefix: String) {
        // The removal runs on sync.io inside the main scope, so this returns before anything is
        // removed.
        mainScope.launch(sync.io) { sync.cache.removeMatchingEverywhere(prefix) }
    }

    /**
     * Each call makes new parts whose logger child is named after the caller, as onboarding is.
     */
    private fun hints(name: String) = HubWatchParts(sync.hub, sync.sleeper, logger.child(name), mainScope)

    /** Shows a transfer's outcome; [failed] marks a failure. */
    private fun notify(message: String, failed: Boolean) {
        // Serves as the outcome sink for exports and imports; failed picks the toast kind.
        toasts.show(message, ToastCenter.Kind.outcome(failed))
    }

    /** This install's presence id, made once and kept in the store. */
    private fun deviceId(): String =
        store.string(DEVICE_ID) ?: UUID.randomUUID().toString().also { store.setString(DEVICE_ID, it) }

    private companion object {
        const val DEVICE_ID = "lifeos.presence.device-id"
    }
}
