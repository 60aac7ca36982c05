/*
 * Builds the agent chat's room heading and the entry that opens its agents panel, returning null
 * while the model's chat flow holds no chat. A remembered flag links the two: the heading's open
 * action sets it, the panel's dismiss clears it, and while it is set the agents panel is composed.
 */
package life.lifeos.feature.conversation.header

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.designsystem.RoomHeaderOpen
import life.lifeos.core.designsystem.RoomHeading
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.featurekit.connection.connectionStatusKey
import life.lifeos.core.featurekit.messenger.IntegrationKinds
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.agentchat.AgentChatAgents
import life.lifeos.feature.conversation.logic.AgentHead
import life.lifeos.feature.conversation.model.ConversationModel

/**
 * Room head + its (i) panel for an agent chat; null until the chat is known.
 * The subtitle shows the connection state while there is one, otherwise the agent's own subtitle.
 */
@Composable
public fun rememberAgentHead(
    model: ConversationModel,
    room: RoomInfo,
): AgentHeadLook? {
    val chatState = model.agentChat.chat.collectAsStateWithLifecycle()
    // Keyed on model, so a different model starts with the panel closed; it sits before the early
    // return so it keeps its place whether or not a chat exists.
    val showAgents = remember(model) { mutableStateOf(false) }
    val chat = chatState.value ?: return null
    val loc = LocalLocalizer.current
    val connection = connectionStatusKey()?.let { loc.text(it) }
    // While a connection status key exists, its localized text replaces the agent's own subtitle.
    val headSubtitle = connection ?: AgentHead.subtitle(chat, loc)
    if (showAgents.value) {
        AgentChatAgents(chat, model.services.navigator, onDismiss = { showAgents.value = false })
    }
    // The integration name wins when present; otherwise the agent name fills the label's
    // "integration" placeholder.
    val agentName = chat.integrationName ?: chat.agentName
    val agentsLabel = loc.text(
        StringKeys.nativeAgentIntegrationsHeadAgentsLabel,
        mapOf("integration" to agentName),
    )
    return AgentHeadLook(
        heading = RoomHeading(
            title = room.title,
            subtitle = headSubtitle,
            tag = IntegrationKinds.roomTag(room.externalAgent, loc),
        ),
        open = RoomHeaderOpen(agentsLabel, "conversation-head-info", { showAgents.value = true }),
    )
}
