package life.lifeos.feature.agentvariablesartifact

import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar

/**
 * Wires the AgentVariables artifact slice: registers the
 * [AgentVariablesRenderer] backed by `AppAgentVariablesServices`, built from
 * the registrar's services.
 */
object AgentVariablesArtifactFeatureModule : FeatureModule {
    override val name: String = "AgentVariablesArtifact"

    override fun register(registrar: FeatureRegistrar) {
        // Registered under the module's name, so the renderer's key is "AgentVariablesArtifact".
        registrar.artifactRenderer(
            AgentVariablesRenderer(AppAgentVariablesServices(registrar.services)),
            name,
        )
    }
}
