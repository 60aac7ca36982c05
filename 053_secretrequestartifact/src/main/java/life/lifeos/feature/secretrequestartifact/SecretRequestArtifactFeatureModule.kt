/*
 * Registers one artifact renderer, built over the production services taken from the registrar's
 * shared services, with this module's name as its owner.
 */
package life.lifeos.feature.secretrequestartifact

import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar

/**
 * Registers the secret-request artifact renderer under this feature's name.
 */
public object SecretRequestArtifactFeatureModule : FeatureModule {
    /**
     * Also passed as the renderer's owner.
     */
    override val name: String = "SecretRequestArtifact"

    override fun register(registrar: FeatureRegistrar) {
        registrar.artifactRenderer(
            renderer = SecretRequestRenderer(AppSecretRequestServices(registrar.services)),
            owner = name,
        )
    }
}
