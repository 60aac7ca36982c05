/*
 * Plugs the connector card into the artifact system: Card decodes the artifact through
 * StructuredArtifactCard and shows a ConnectorStateView over a ConnectorModel, while templateRun
 * hands out a ConnectorTemplateRun that can open an external browser. Both paths share the one
 * ConnectorServices given at construction.
 */
package life.lifeos.feature.connectorartifact

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.artifacts.ArtifactCardContext
import life.lifeos.core.artifacts.ArtifactRenderer
import life.lifeos.core.artifacts.ArtifactTemplateRun
import life.lifeos.core.artifacts.StructuredArtifactCard
import life.lifeos.core.artifacts.StructuredCardTexts
import life.lifeos.core.contracts.ConnectorArtifact
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.device.rememberExternalBrowser
import life.lifeos.core.strings.StringKeys

/**
 * Renders connector artifacts as cards and runs their connect template action.
 */
class ConnectorRenderer(private val services: ConnectorServices) : ArtifactRenderer {

    override val type: String = "connector"

    /**
     * Also passed to StructuredArtifactCard below, so the card and the renderer declare the same
     * schema ceiling.
     */
    override val maxSchemaVersion: Int = 1

    override val templateActions: Set<String> = setOf("Connect")

    @Composable
    override fun Card(context: ArtifactCardContext) {
        StructuredArtifactCard(
            context = context,
            serializer = ConnectorArtifact.serializer(),
            maxSchemaVersion = maxSchemaVersion,
            texts = StructuredCardTexts(
                loading = text(StringKeys.conversationArtifactsConnectorStateLoading),
                unavailable = text(
                    StringKeys.conversationArtifactsConnectorCardUnavailable,
                ),
            ),
        ) { artifact ->
            val model = remember(artifact.serviceId, context.roomId) {
                // Keyed on service and room, so the model is rebuilt only when either changes and
                // is reused across recompositions with the same pair.
                ConnectorModel(
                    serviceId = artifact.serviceId,
                    roomId = context.roomId,
                    services = services,
                )
            }
            ConnectorStateView(model = model, services = services)
        }
    }

    @Composable
    override fun templateRun(context: ArtifactCardContext): ArtifactTemplateRun {
        val browser = rememberExternalBrowser()
        // Keyed on room and browser, so a new run is made only when either changes rather than on
        // every recomposition.
        return remember(context.roomId, browser) {
            ConnectorTemplateRun(roomId = context.roomId, services = services, browser = browser)
        }
    }
}
