package life.lifeos.feature.locationartifact

import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar

/**
 * Location knowledge — a grounded place pin on an assistant turn. Renders
 * coordinates and label with a link to an external map.
 */
object LocationArtifactFeatureModule : FeatureModule {
    override val name: String = "LocationArtifact"

    override fun register(registrar: FeatureRegistrar) {
        // The renderer is registered under this module's name, so renaming the module changes the
        // name the registrar receives.
        registrar.artifactRenderer(LocationRenderer, name)
    }
}
