package life.lifeos.feature.emailartifact

import kotlinx.coroutines.cancelChildren

import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar

/**
 * Feature-local `email-draft` wiring: the renderer against [AppEmailDraftServices] and a hook that cancels the sends still running on [AppEmailDraftServices.sends] before sign-out.
 */
object EmailArtifactFeatureModule : FeatureModule {

    override val name: String = "EmailArtifact"

    override fun register(registrar: FeatureRegistrar) {
        val services = AppEmailDraftServices(registrar.services)
        // Only the children are cancelled, not the scope's own job, so the same scope still
        // accepts sends started after the next sign-in.
        registrar.services.beforeSignOut { services.sends.coroutineContext.cancelChildren() }
        registrar.artifactRenderer(EmailDraftRenderer(services), name)
    }
}
