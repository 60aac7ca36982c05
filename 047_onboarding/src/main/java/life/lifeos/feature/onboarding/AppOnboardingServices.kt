/*
 * Adapts the app-wide AppServices into the OnboardingServices the onboarding feature uses, passing
 * most members straight through, wrapping the API client in OnboardingApi and scoping the logger
 * under an onboarding child.
 */
package life.lifeos.feature.onboarding

import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.sync.MessengerApi

class AppOnboardingServices(private val services: AppServices) : OnboardingServices {
	override val api = OnboardingApi(services.api)

	override val messenger: MessengerApi = services.messenger

	override val defaults = services.accountDefaults

	override val intents = services.intents

	override val sleeper = services.sync.sleeper

	override val logger = services.logger.child("onboarding")

	override val clipboard = services.clipboard

	override val session = services.onboarding

	override val readiness: StateFlow<Boolean> = services.workspaceReadiness.ready

	/**
	 * Unlike the fields above, which are read once at construction, localizer and navigator are
	 * read again from services on every access.
	 */
	override val localizer get() = services.localizer

	override val navigator get() = services.navigator
}
