package life.lifeos.feature.chartartifact

import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar

/**
 * The chart artifact feature as a [FeatureModule]: it registers the [ChartRenderer] typed-data
 * renderer under this module's name.
 *
 * It contributes renderers only (no `route`).
 */
object ChartArtifactFeatureModule : FeatureModule {
    /**
     * This string is also passed at registration, so changing it changes what the renderer is
     * registered under.
     */
    override val name: String = "ChartArtifact"

    override fun register(registrar: FeatureRegistrar) {
        registrar.artifactRenderer(ChartRenderer, name)
    }
}
