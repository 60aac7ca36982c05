/*
 * Renders "agent-variables" artifacts in two ways: as a structured card, and as a single
 * secret-field editor inside trusted templates. Both paths decode the artifact payload and reach
 * one AgentVariablesModel per agent id, retained on the card context, so the card and its fields
 * share the same loaded state. TrustedField waits for the payload and starts loading only while
 * the model is still Loading. It then matches the variable by name and raw scope, and a refusal or
 * mismatch refuses the whole template.
 */
package life.lifeos.feature.agentvariablesartifact

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.artifacts.ArtifactCardContext
import life.lifeos.core.artifacts.ArtifactRenderer
import life.lifeos.core.artifacts.StructuredArtifactCard
import life.lifeos.core.artifacts.StructuredCardTexts
import life.lifeos.core.artifacts.UiTrustedNode
import life.lifeos.core.contracts.AgentVariablesArtifact
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

class AgentVariablesRenderer(
    private val services: AgentVariablesServices,
) : ArtifactRenderer {
    override val type = "agent-variables"
    override val maxSchemaVersion = 1
    /**
     * TrustedField accepts only SecretField nodes; it refuses any other node with reason
     * "not_variable".
     */
    override val templateTrusted = setOf("SecretField")

    @Composable
    override fun Card(context: ArtifactCardContext) {
        StructuredArtifactCard(
            context = context,
            serializer = AgentVariablesArtifact.serializer(),
            maxSchemaVersion = maxSchemaVersion,
            texts = StructuredCardTexts(
                loading = StringKeys.settingsAgentVariablesLoading.text(),
                unavailable = StringKeys.settingsAgentVariablesUnsupported.text(),
            ),
        ) { artifact ->
            AgentVariablesCard(model(context, artifact.agentId))
        }
    }

    @Composable
    override fun TrustedField(context: ArtifactCardContext, node: UiTrustedNode, modifier: Modifier) {
        val field = node as? UiTrustedNode.SecretField
        val name = field?.name
        val rawScope = field?.scope
        if (name == null || rawScope == null) {
            refused(context, node, "not_variable")
            return
        }
        // The payload decodes asynchronously, starting as null and restarting when the context
        // changes, so nothing renders until it arrives.
        val artifact by produceState<AgentVariablesArtifact?>(null, context) {
            value = context.payload(AgentVariablesArtifact.serializer(), maxSchemaVersion)
        }
        val current = artifact ?: return
        val model = model(context, current.agentId)
        LaunchedEffect(model) {
            // Loading only from the Loading phase stops recompositions or other fields sharing
            // this retained model from reloading it.
            if (model.phase.value is AgentVariablesPhase.Loading) model.load()
        }
        when (val phase = model.phase.collectAsStateWithLifecycle().value) {
            AgentVariablesPhase.Loading -> Unit
            is AgentVariablesPhase.Refused ->
                refused(context, node, "variables_unavailable")
            is AgentVariablesPhase.Ready -> {
                // A node named "TOKEN" with scope "agent" matches only a variable equal on both;
                // if view.supported is false, even a match becomes null and is refused.
                val variable = phase.view.variables
                    .firstOrNull { it.name == name && it.scope.raw == rawScope }
                    ?.takeIf { phase.view.supported }
                if (variable == null) {
                    refused(context, node, "variable_unknown")
                } else {
                    ReplaceValue(
                        target = VariableTarget(variable.name, variable.scope),
                        model = model,
                        modifier = modifier,
                    )
                }
            }
        }
    }

    // Logs the refusal and refuses the template once per node and reason.
    @Composable
    private fun refused(context: ArtifactCardContext, node: UiTrustedNode, reason: String) {
        LaunchedEffect(node.id, reason) {
            services.logger.warning(
                "agent_variables_trusted_refused",
                mapOf("node" to node.id, "reason" to reason),
            )
            context.refuseTemplate()
        }
    }

    private fun model(context: ArtifactCardContext, agentId: String?): AgentVariablesModel =
        context.retain("agent-variables:$agentId") {
            AgentVariablesModel(agentId, AgentVariablesApi(services.api), services.logger)
        }
}
