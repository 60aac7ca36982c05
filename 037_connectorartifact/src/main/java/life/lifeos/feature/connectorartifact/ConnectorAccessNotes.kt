/*
 * Shows an update-app note and, when access goes to an agent, a note naming that agent. The two
 * checks are independent, so both notes, either one or neither may appear.
 */
package life.lifeos.feature.connectorartifact

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.ConnectorView
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connectors.ConnectorAccess
import life.lifeos.core.strings.StringKeys

@Composable
fun ConnectorAccessNotes(view: ConnectorView, model: ConnectorModel) {
    // Lifecycle-aware collection recomposes the notes whenever the model's recipient changes.
    val recipient by model.recipient.collectAsStateWithLifecycle()

    if (ConnectorAccess.needsUpdate(view)) {
        InfoNote(text(StringKeys.conversationArtifactsConnectorUpdateApp), Modifier.testTag("connector-update-app"))
    }
    if (ConnectorAccess.toAgent(view, recipient)) {
        // The recipient's agent name fills the agent placeholder of the localized text.
        InfoNote(
            text(StringKeys.conversationArtifactsConnectorRecipient, mapOf("agent" to recipient.agentName.orEmpty())),
            Modifier.testTag("connector-recipient"),
        )
    }
}
