/*
 * Registers the setting-artifact feature: builds services and a setting-card cache, clears that
 * cache before sign-out, then adds the renderer and every server-only surface.
 */
package life.lifeos.feature.settingartifact

import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar

object SettingArtifactFeatureModule : FeatureModule {
    override val name = "SettingArtifact"

    override fun register(registrar: FeatureRegistrar) {
        val services = AppSettingServices(registrar.services)
        val cards = SettingCards(services)
        // Forget the cached setting cards on sign-out.
        registrar.services.beforeSignOut { cards.forget() }
        registrar.artifactRenderer(SettingRenderer(cards), name)
        // Register every server-only surface.
        for (surface in ServerOnlySurfaces.all) {
            // Each surface is added on its own, in ServerOnlySurfaces.all order.
            registrar.settingSurface(surface)
        }
    }
}
