package life.lifeos.feature.scenarios

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.consent.AiConsentGate
import life.lifeos.core.featurekit.screens.ScreenSnapshots
import life.lifeos.core.featurekit.screens.screenSnapshots
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.MessengerApi

/**
 * The real [ScenariosServices], built on the host's [AppServices]: the
 * HTTP client, the outbound messenger, the host clock and time context,
 * and the consent gate.
 */
class AppScenariosServices(
    private val services: AppServices,
) : ScenariosServices {
    override val logger: Logger = services.logger.child("scenarios")
    /**
     * These are getters, not stored values, so each read sees the host's current navigator and
     * localizer.
     */
    override val navigator: Navigator? get() = services.navigator
    override val localizer: Localizer get() = services.localizer

    /**
     * Wrapped once, so every caller shares this one [ScenariosApi] over the host client.
     */
    override val api: ScenariosApi = ScenariosApi(services.api)
    override val messenger: MessengerApi = services.messenger

    override val time: ScenarioTime = ScenarioTime(services.timeEnvironment, services.timeContext)

    override val aiConsent: AiConsentGate = services.aiConsent

    // Screen snapshots under the feature's own `scenarios` namespace.
    override val screens: ScreenSnapshots? = services.screenSnapshots("scenarios")

    // The host's intent ledger, exposed through the feature seam.
    override val intents: IntentLedger get() = services.intents

    override fun failed(event: String, error: Throwable, fields: Map<String, String>): ApiError =
        super.failed(event, error, fields)
}
