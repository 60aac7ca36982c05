package life.lifeos.feature.workspacepreparation

import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar

/**
 * Workspace preparation: a single self-contained overlay that owns its [WorkspacePreparation] machine as a
 * remember-scoped presentation state holder.
 */
public object WorkspacePreparationFeatureModule : FeatureModule {
    override val name: String = "WorkspacePreparation"

    override fun register(registrar: FeatureRegistrar) {
        // The services are read once, at registration; the overlay content captures this reference
        // instead of reaching back into the registrar.
        val services = registrar.services
        registrar.overlay(owner = name, content = { WorkspacePreparationOverlay(services) })
    }
}
