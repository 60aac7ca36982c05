package life.lifeos.feature.conversation.composer

import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import life.lifeos.core.artifacts.PlaybackGuard
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.ComposerDrafts
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.consent.AiConsentGate
import life.lifeos.core.featurekit.files.VideoCompressor
import life.lifeos.core.featurekit.transfers.LargeUploads
import life.lifeos.core.featurekit.transfers.VideoFrameUploads
import life.lifeos.core.network.ApiClient
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.telegram.SavedExportRequest

/**
 * Outside effects the composer depends on; injected so they can be faked
 * in tests.
 */
public interface ComposerServices {
    /**
     * The members from here to localizer have no default body, so every implementation, test fakes
     * included, must supply them, unlike the optional routes and flags further down.
     */
    public val messenger: MessengerApi

    public val api: ApiClient

    public val logger: Logger

    public val drafts: ComposerDrafts

    /**
     * The composer asks this for one intent key per room scope and message shape, and only after
     * the shape is fully built.
     */
    public val intents: IntentLedger

    public val accountDefaults: AccountDefaults

    public val toasts: ToastCenter

    public val sleeper: Sleeper

    /**
     * Refusals from group addressing and the agent policy are turned into user-facing text through
     * this before they are shown.
     */
    public val localizer: Localizer

    /** The AI consent gate. */
    public val aiConsent: AiConsentGate

    /** Emits on connection recovery; empty by default. */
    public val connectionRecovery: Flow<Unit>
        get() = emptyFlow()

    /** The large-upload route. Null in composers built without a backend. */
    public val largeUploads: LargeUploads?
        get() = null

    /** The video frame upload route. Null in backendless composers. */
    public val videoFrames: VideoFrameUploads?
        get() = null

    /** Client-side video transcoder. Null in composers without platform media. */
    public val videoCompressor: VideoCompressor?
        get() = null

    /** Per-chat Telegram import progress. */
    public val telegramImports: StateFlow<Map<String, Int>>
        get() = NO_IMPORTS

    /** The live [ServerFeature] set. */
    public val serverFeatures: StateFlow<Set<ServerFeature>>
        get() = NO_FEATURES

    /** The live-location card v2 flag; off by default. */
    public val locationCardV2: Boolean get() = false

    /** The current moment; overridable in tests. */
    public fun now(): Instant = Instant.now()

    /** Open the picker naming [roomId] as the target room. */
    public fun openSavedPicker(roomId: String) {}

    /** Exports [request] to Saved; no-op by default. */
    public fun exportToSaved(request: SavedExportRequest) {}

    /** Starts the Telegram connection flow; no-op by default. */
    public fun connectTelegram() {}

    /** Invalidates the Messenger account so its gateway is rebuilt. */
    public suspend fun invalidateMessenger()

    /** Pause whatever is playing in this account's artifact player. */
    public fun pausePlayback()

    /** Guard consulted before playback; allows everything by default. */
    public val playbackGuard: PlaybackGuard
        get() = PlaybackGuard { true }

}
