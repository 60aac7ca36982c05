/*
 * Renders one fixed list row for connector agents: users icon, owner value on the trailing side
 * and a subtitle, all from string keys.
 */
package life.lifeos.feature.connectorartifact.gmail

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * A ColumnScope lambda, so callers invoke it inside a column's content; it takes no inputs.
 */
internal val agentOwnerRow: @Composable ColumnScope.() -> Unit = {
    ListRow(
        title = text(StringKeys.conversationArtifactsConnectorAgentsRow),
        "connector-agent-owner",
        null,
        leading = RowLeading.Icon(IconName.USERS),
        trailing = RowTrailing.Value(
            text(StringKeys.conversationArtifactsConnectorAgentOwner),
        ),
        sub = text(StringKeys.conversationArtifactsConnectorAgentOthersLater),
    )
}
