package life.lifeos.feature.onboarding

import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar

/**
 * The onboarding feature declared once: `register` builds the feature's services and the
 * [TransferModel], resets the model before sign-out and mounts [TransferOverlay] as an overlay
 * under the module's name.
 */
internal object OnboardingFeatureModule : FeatureModule {
    override val name: String = "Onboarding"

    override fun register(registrar: FeatureRegistrar) {
        val services = AppOnboardingServices(registrar.services)
        // One model is built per registration and shared by every overlay instance.
        val controller = TransferModel(services)

        // The model is reset before sign-out so its state does not outlive the session.
        registrar.services.beforeSignOut { controller.reset() }
        registrar.overlay(name) { TransferOverlay(services, controller) }
    }
}
