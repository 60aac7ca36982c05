package life.lifeos.core.featurekit

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

import life.lifeos.core.artifacts.LocalAudioEvents
import life.lifeos.core.artifacts.LocalAudioPlayer
import life.lifeos.core.artifacts.openLocalAudio
import life.lifeos.core.callmedia.CallAudio
import life.lifeos.core.callmedia.CallDevices
import life.lifeos.core.callmedia.CallTones
import life.lifeos.core.callmedia.CallVideoTracks
import life.lifeos.core.calls.CallMediaEngine
import life.lifeos.core.featurekit.device.Microphone
import life.lifeos.core.featurekit.device.SpeechReader
import life.lifeos.core.featurekit.device.TextClipboard
import life.lifeos.core.featurekit.files.VideoCompressor
import life.lifeos.core.featurekit.groupcalls.GroupCallMedia
import life.lifeos.core.featurekit.transfers.TransferKeeper
import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.network.Contour
import life.lifeos.core.network.ImageCodec
import life.lifeos.core.observability.Logger
import life.lifeos.core.push.PushDefaults
import life.lifeos.core.push.ShownNotifications
import life.lifeos.core.push.keys.PushKeyStore
import life.lifeos.core.session.SecureStore
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.KeyValueStore
import life.lifeos.core.telegramcallsmedia.TelegramCallVoice
import life.lifeos.core.telegramcallsmedia.UnavailableTelegramCallMediaFactory
import life.lifeos.core.webisland.WebIsland
import life.lifeos.core.webisland.WebSessionBridge

/**
 * The per-platform seam in front of the device concerns the shared feature code must not
 * reach for directly. Adding a platform is one more implementation of this interface.
 */
interface AppPlatform {

    /** The platform's main-thread scope. */
    val mainScope: CoroutineScope

    /** Where the offline cache lives. */
    val cacheDirectory: File

    /** Memory budget in bytes; defaults to the JVM's maximum heap. */
    val memoryClassBytes: Long
        get() = Runtime.getRuntime().maxMemory()

    /** Where the app's persistent data lives. */
    val dataDirectory: File

    /** The persisted key-value store backing the device-local settings. */
    val store: KeyValueStore

    /** The platform's push defaults. */
    val pushDefaults: PushDefaults

    /** The platform's image bounds/downscale/encode codec. */
    val imageCodec: ImageCodec

    /** The time environment `now` reads from. */
    val timeEnvironment: TimeEnvironment

    /** Fires when a time-of-day label may have become stale. */
    val timeSignals: Flow<Unit>

    /** The ledger of what this device's push channel has shown. */
    val shownNotifications: ShownNotifications

    /** The platform's direct-media hooks into live group voice/video, or `null` when it has none. */
    val groupMedia: GroupCallMedia?

    /** Input-device discovery for group calls; null on platforms without it. */
    val callDevices: CallDevices?
        get() = null

    /** Playback/speaker routing for group calls; null on platforms without it. */
    val callAudio: CallAudio?
        get() = null

    /** Whether this platform may stop work in the background; false by default. */
    val backgroundMayStop: Boolean
        get() = false

    /** The platform's native ringback/ringtone playback, or null where it has none. */
    fun callTones(logger: Logger): CallTones? = null

    /** Full-screen call delivery, or null where the platform has none. */
    fun fullScreenCalls(logger: Logger): FullScreenCallAccess? = null

    /** The platform's push keys. */
    fun pushKeys(logger: Logger): PushKeyStore

    /** The device's encrypted-at-rest key-value store under the given alias. */
    fun secureStore(alias: String, logger: Logger): SecureStore

    /** The platform system clipboard. */
    fun clipboard(logger: Logger): TextClipboard

    /** Platform voice capture. */
    fun microphone(logger: Logger): Microphone

    /** The platform's on-device speech reader, or null where it has none. */
    fun speechReader(logger: Logger): SpeechReader? = null

    /** The platform's spoken-audio player factory. */
    fun spokenAudio(logger: Logger): (File, LocalAudioEvents) -> LocalAudioPlayer = ::openLocalAudio

    /** The platform's local video compressor, or null where it has none. */
    fun videoCompressor(logger: Logger): VideoCompressor? = null

    /** A new web island for the given contour and session bridge. */
    fun webIsland(contour: Contour, bridge: WebSessionBridge, logger: Logger): WebIsland

    /** The call-media engine. */
    fun callEngine(video: CallVideoTracks, logger: Logger): CallMediaEngine

    /**
     * The Telegram voice seam. By default it keeps the same shape with an unavailable backend,
     * so feature code needs no null check.
     */
    fun telegramCallVoice(logger: Logger): TelegramCallVoice =
        TelegramCallVoice(UnavailableTelegramCallMediaFactory("platform_unsupported"))

    /** The keeper for long-running attachment transfers; a no-op by default. */
    fun transferKeeper(localizer: () -> Localizer, logger: Logger): TransferKeeper = TransferKeeper { }

    /** The device's ordered `BCP-47` language preference. */
    fun preferredLanguages(): List<String>
}
