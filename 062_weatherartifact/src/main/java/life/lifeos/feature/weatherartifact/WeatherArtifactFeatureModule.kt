/*
 * Registers the weather renderer as an artifact renderer with the feature registrar, passing the
 * module name "WeatherArtifact" alongside it.
 */
package life.lifeos.feature.weatherartifact

import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar

/** Feature module for weather artifact rendering. */
object WeatherArtifactFeatureModule : FeatureModule {
    override val name: String = "WeatherArtifact"

    override fun register(registrar: FeatureRegistrar) {
        registrar.artifactRenderer(WeatherRenderer, name)
    }
}
