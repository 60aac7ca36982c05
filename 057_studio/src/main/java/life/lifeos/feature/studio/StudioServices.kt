package life.lifeos.feature.studio

import kotlinx.coroutines.CoroutineScope
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.featurekit.ComposerDrafts
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.consent.AiConsentGate
import life.lifeos.core.featurekit.screens.ScreenSnapshots
import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.MessengerApi

/**
 * The feature's declared dependencies — the entire surface it may reach out and use.
 * Nothing here names the shell: the app adapts its `AppServices` bag behind this.
 */
interface StudioServices {
    val api: MediaStudioApi
    val messenger: MessengerApi
    val logger: Logger
    /**
     * This is null when the shell has no navigator, so callers must handle its absence.
     */
    val navigator: Navigator?
    val localizer: Localizer
    val intents: IntentLedger
    val drafts: ComposerDrafts
    val time: TimeEnvironment
    /**
     * This is the shell's main scope, not a per-screen scope.
     */
    val appScope: CoroutineScope
    /** Hub-watch freshness hinter. */
    val hints: HubWatchParts
    /** Artifact services. */
    val media: ArtifactServices
    /** Account-defaults gate. */
    val defaults: AccountDefaults
    /** AI-consent gate. */
    val aiConsent: AiConsentGate
    /** UI-state snapshot store; null when none is available. */
    val screens: ScreenSnapshots? get() = null

    /** Wraps [error], logs it unless it is a cancellation, and returns the wrapped error. */
    fun failed(event: String, error: Throwable, fields: Map<String, String> = emptyMap()): ApiError {
        // Any Throwable is wrapped, so callers get an ApiError even for failures that are not
        // network failures.
        val apiError = ApiError.wrap(error)
        // Cancellations are still returned but never logged. A caller field named "reason" is
        // replaced, because the right-hand map wins on duplicate keys.
        if (!apiError.isCancellation) logger.warning(event, fields + ("reason" to apiError.logReason))
        return apiError
    }

    /** Catalog lookups the Studio needs. */
    fun roomTitle(roomId: String): String?
    fun catalogMainRoomId(): String?
}
