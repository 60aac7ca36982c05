package life.lifeos.feature.conversation.onboarding

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.consent.AiConsent
import life.lifeos.core.featurekit.onboarding.OnboardingSession
import life.lifeos.core.network.ApiClient
import life.lifeos.core.sync.HubWatchParts

/**
 * The dependencies the onboarding chat needs: the onboarding session, the API client,
 * the AI-consent read model and the sync parts it refreshes and logs through.
 */
public class OnboardingChatPorts(
    public val session: OnboardingSession,
    public val api: ApiClient,
    public val aiConsent: AiConsent,
    public val sync: HubWatchParts,
) {
    public companion object {
        /**
         * The logger is a child tagged "onboarding-chat". The scope is `mainScope`, so the
         * post-decision refreshes are tied to the app's main scope rather than to the screen that
         * called `decide`.
         */
        public fun of(services: AppServices): OnboardingChatPorts =
            OnboardingChatPorts(
                session = services.onboarding,
                api = services.api,
                aiConsent = services.aiConsent,
                sync = HubWatchParts(
                    hub = services.sync.hub,
                    sleeper = services.sync.sleeper,
                    logger = services.logger.child("onboarding-chat"),
                    scope = services.mainScope,
                ),
            )
    }
}
