package life.lifeos.feature.scenarios

import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.consent.AiConsentGate
import life.lifeos.core.featurekit.screens.ScreenSnapshots
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.MessengerApi

/**
 * The services the scenarios feature depends on; [api] exposes the [ScenariosApi] facade
 * the screens consume.
 */
interface ScenariosServices {
    val api: ScenariosApi
    val messenger: MessengerApi
    val logger: Logger
    val navigator: Navigator?
    val localizer: Localizer
    val intents: IntentLedger

    /** Clock used by the scenarios feature. */
    val time: ScenarioTime

    /** Consent gate for AI features. */
    val aiConsent: AiConsentGate

    /** Optional screen snapshots; null when not available. */
    val screens: ScreenSnapshots? get() = null

    /** Wraps [error] as an [ApiError] and logs it under [event] unless it is a cancellation. */
    fun failed(
        event: String,
        error: Throwable,
        fields: Map<String, String> = emptyMap(),
    ): ApiError {
        val failure = ApiError.wrap(error)
        // Cancellations are still returned as ApiError but not logged, so callers handle one type
        // either way.
        if (!failure.isCancellation) {
            // Adding the pair replaces any caller-supplied "reason" key, so fields of "reason" to
            // "x" log failure.logReason instead.
            logger.warning(
                event,
                fields + ("reason" to failure.logReason),
            )
        }
        return failure
    }
}
