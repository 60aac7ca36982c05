package life.lifeos.feature.secretrequestartifact

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import life.lifeos.core.artifacts.ArtifactCardContext
import life.lifeos.core.artifacts.ArtifactRenderer
import life.lifeos.core.artifacts.StructuredArtifactCard
import life.lifeos.core.artifacts.StructuredCardTexts
import life.lifeos.core.artifacts.UiTrustedNode
import life.lifeos.core.contracts.SecretRequestArtifact
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Renderer for the `secret-request` artifact.
 *
 * [Card] shows the structured request card; [TrustedField] renders the trusted `SecretField`
 * template and refuses any other trusted node.
 */
class SecretRequestRenderer(private val services: SecretRequestServices) : ArtifactRenderer {

    override val type = "secret-request"

    override val maxSchemaVersion = 1

    override val templateTrusted = setOf("SecretField")

    @Composable
    override fun Card(context: ArtifactCardContext) {
        StructuredArtifactCard(
            context,
            SecretRequestArtifact.serializer(),
            maxSchemaVersion,
            StructuredCardTexts(
                text(StringKeys.conversationArtifactsSecretRequestStateLoading),
                text(StringKeys.conversationArtifactsSecretRequestStateUnavailable),
            ),
        ) { artifact ->
            val model = model(context, artifact.requestId)
            // Keyed on services so the card gets the same open callback until services change.
            SecretRequestCard(model, remember(services) { services::open })
        }
    }

    /**
     * Renders a trusted `SecretField` node without a name. Any other node refuses the template
     * through `context.refuseTemplate`.
     */
    @Composable
    override fun TrustedField(context: ArtifactCardContext, node: UiTrustedNode, modifier: Modifier) {
        // Only an unnamed SecretField is accepted; a named SecretField is refused like any other
        // node.
        val field = (node as? UiTrustedNode.SecretField)?.takeIf { it.name == null }
        // Remembered per context so the refuse callback keeps one identity across recompositions.
        val refuse = remember(context) { context::refuseTemplate }
        val card = TrustedCard(services.logger, refuse)
        if (field == null) {
            TrustedRefused(card, node, "not_secret_request")
            return
        }
        // The request id comes from the artifact's own payload.
        val requestId by produceState<String?>(null, context) {
            value = context.payload(SecretRequestArtifact.serializer(), maxSchemaVersion)?.requestId
        }
        val id = requestId ?: return // payload not available (yet): render nothing
        val model = model(context, id)
        SecretRequestTrustedField(field, model, card, modifier)
    }

    // One model per request id, retained by the card context.
    private fun model(context: ArtifactCardContext, requestId: String): SecretRequestModel =
        context.retain("secret-request:$requestId") {
            SecretRequestModel(requestId, SecretRequestApi(services.api), services.logger)
        }

}
