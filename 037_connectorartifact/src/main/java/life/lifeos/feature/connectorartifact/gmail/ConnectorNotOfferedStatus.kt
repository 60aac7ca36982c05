/*
 * Shows an informational inline status saying the connector isn't offered.
 */
package life.lifeos.feature.connectorartifact.gmail

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Takes no inputs; the test tag "connector-not-offered" lets UI tests find this status.
 */
internal val connectorNotOfferedStatus: @Composable () -> Unit = {
    InlineStatus(
        text = text(StringKeys.conversationArtifactsConnectorStateNotOffered),
        tone = InlineStatusTone.Info,
        modifier = Modifier.testTag("connector-not-offered"),
    )
}
