/*
 * Plugs the currency card into the feature kit: register hands CurrencyRenderer to the registrar,
 * tagged with this module's name.
 */
package life.lifeos.feature.currencyartifact

import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar

/** Registers the native renderer for currency artifacts. */
object CurrencyArtifactFeatureModule : FeatureModule {
    override val name: String = "CurrencyArtifact"

    override fun register(registrar: FeatureRegistrar) {
        registrar.artifactRenderer(CurrencyRenderer, name)
    }
}
