/*
 * Assembles the desktop JVM host's AppPlatform from a DesktopHost, handing most services to
 * desktop implementations. One PreferencesFile under the data directory, written through a single
 * daemon thread, serves as the key-value store and the push defaults, feeds the call-media factory
 * and backs the Telegram call device memory. Property initializers run in declaration order, so
 * the writer must come before preferences, and preferences before the call media built from it.
 * Callers use flush to push queued saves to the disk before the process ends.
 */
package life.lifeos.core.featurekit

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

import life.lifeos.core.callmedia.CallDevices
import life.lifeos.core.callmedia.CallTones
import life.lifeos.core.callmedia.CallVideoTracks
import life.lifeos.core.callmedia.DesktopCallToneOutputs
import life.lifeos.core.calls.CallMediaEngine
import life.lifeos.core.featurekit.calls.StoredDeviceMemory
import life.lifeos.core.featurekit.device.AwtClipboard
import life.lifeos.core.featurekit.device.LineMicrophone
import life.lifeos.core.featurekit.device.Microphone
import life.lifeos.core.featurekit.device.TextClipboard
import life.lifeos.core.featurekit.groupcalls.GroupCallMedia
import life.lifeos.core.featurekit.platform.DesktopTimeEnvironment
import life.lifeos.core.featurekit.platform.HostLanguages
import life.lifeos.core.featurekit.platform.HostZoneSignals
import life.lifeos.core.featurekit.platform.KeyValuePushDefaults
import life.lifeos.core.featurekit.platform.PreferencesFile
import life.lifeos.core.featurekit.platform.SkiaImageCodec
import life.lifeos.core.featurekit.platform.UnavailablePushKeyStore
import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.network.Contour
import life.lifeos.core.network.ImageCodec
import life.lifeos.core.observability.Logger
import life.lifeos.core.push.PushDefaults
import life.lifeos.core.push.ShownNotifications
import life.lifeos.core.push.keys.PushKeyStore
import life.lifeos.core.session.SecureStore
import life.lifeos.core.sync.KeyValueStore
import life.lifeos.core.telegramcallsmedia.TelegramCallVoice
import life.lifeos.core.telegramcallsmedia.desktopTelegramCallVoice
import life.lifeos.core.webisland.CefWebIsland
import life.lifeos.core.webisland.WebIsland
import life.lifeos.core.webisland.WebSessionBridge

/**
 * The desktop JVM host's platform.
 */
internal class DesktopAppPlatform(
    private val host: DesktopHost,
    calls: (KeyValueStore) -> DesktopCallMedia,
    override val mainScope: CoroutineScope,
    logger: Logger,
) : AppPlatform {

    /** One writer thread, so queued saves reach the disk in the order the app made them. */
    private val writer: ExecutorService =
        Executors.newSingleThreadExecutor { task ->
            Thread(task, "lifeos-preferences").apply { isDaemon = true }
        }

    /**
     * The file's saves run on writer, so this property must stay declared after writer or it would
     * receive an uninitialized executor.
     */
    private val preferences: PreferencesFile =
        PreferencesFile(
            path = host.directories.data.resolve(PREFERENCES),
            writer = writer,
            logger = logger.child("preferences"),
        )

    /**
     * The factory is invoked once, with the preferences store, and the engine factory, group media
     * and devices exposed below all come from this one result.
     */
    private val media: DesktopCallMedia = calls(preferences)

    override val cacheDirectory: File = host.directories.cache

    override val dataDirectory: File = host.directories.data.toFile()

    override val store: PreferencesFile = preferences

    override fun secureStore(
        alias: String,
        logger: Logger,
    ): SecureStore = host.secureStores.open(alias, logger)

    override fun clipboard(logger: Logger): TextClipboard = AwtClipboard(logger)

    override fun microphone(logger: Logger): Microphone = LineMicrophone(logger)

    override fun webIsland(
        contour: Contour,
        bridge: WebSessionBridge,
        logger: Logger,
    ): WebIsland = CefWebIsland(contour, bridge, logger)

    /**
     * Every invocation hands the tracks and logger to the engine factory held by the shared media.
     */
    override fun callEngine(
        video: CallVideoTracks,
        logger: Logger,
    ): CallMediaEngine = media.engine(video, logger)

    override fun callTones(logger: Logger): CallTones = CallTones(DesktopCallToneOutputs(logger), logger, false)

    /**
     * The logger is ignored, and every call returns a fresh UnavailablePushKeyStore.
     */
    override fun pushKeys(logger: Logger): PushKeyStore = UnavailablePushKeyStore()

    /**
     * Push defaults live in the same preferences file as store, so their saves share the single
     * writer thread and flush.
     */
    override val pushDefaults: PushDefaults = KeyValuePushDefaults(preferences)

    override fun preferredLanguages(): List<String> = HostLanguages.preferred()

    override val imageCodec: ImageCodec = SkiaImageCodec()

    override val timeEnvironment: TimeEnvironment = DesktopTimeEnvironment()

    /**
     * Empty when the host's time zone is pinned; otherwise a signal each time the host's
     * time zone changes.
     */
    override val timeSignals: Flow<Unit> =
        if (host.zonePinned) emptyFlow() else HostZoneSignals().changes()

    override val shownNotifications: ShownNotifications = host.shownNotifications

    /**
     * Null when the host's call media supplies no group-call media; copied once when the platform
     * is built.
     */
    override val groupMedia: GroupCallMedia? = media.group

    /**
     * Null when the host's call media supplies no devices picker.
     */
    override val callDevices: CallDevices? = media.devices

    /**
     * Each invocation builds a new StoredDeviceMemory, but all of them read and write the same
     * TELEGRAM_DEVICES key in the shared preferences.
     */
    override fun telegramCallVoice(logger: Logger): TelegramCallVoice =
        desktopTelegramCallVoice(
            StoredDeviceMemory(preferences, TELEGRAM_DEVICES),
            logger,
        )

    /** Flushes queued preference saves to the disk. */
    fun flush() = preferences.flush()

    private companion object {
        // Resolved against the host's data directory, never the cache directory.
        const val PREFERENCES: String = "preferences.json"

        /** The key under which the Telegram call voice keeps its chosen device. */
        const val TELEGRAM_DEVICES: String = "lifeos:telegram-call-device"
    }
}
