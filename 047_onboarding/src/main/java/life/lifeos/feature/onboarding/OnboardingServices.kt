package life.lifeos.feature.onboarding

import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.device.TextClipboard
import life.lifeos.core.featurekit.onboarding.OnboardingSession
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.Sleeper

/**
 * The onboarding feature's declared service contract: it names exactly the capabilities the
 * feature's controllers read.
 */
interface OnboardingServices {
    // Typed seams.
    val api: OnboardingApi

    // Portable + swappable ports.
    val messenger: MessengerApi
    val defaults: AccountDefaults
    val intents: IntentLedger
    val sleeper: Sleeper
    val logger: Logger
    val clipboard: TextClipboard

    // Shared owner + signals.
    val session: OnboardingSession
    /**
     * Being a StateFlow, readiness always holds a current value that readers can check without
     * waiting for an emission.
     */
    val readiness: StateFlow<Boolean>

    /** The runtime strings authority for the feature's copy. */
    val localizer: Localizer

    /** Cross-module navigation, when available. */
    val navigator: Navigator?
}
