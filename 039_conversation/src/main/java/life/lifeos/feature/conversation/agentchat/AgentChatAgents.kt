/*
 * Builds a sheet that lists the chat's current agent, then one row per sibling agent, then a
 * settings row. Sibling and settings rows share one callback that closes the sheet and then pushes
 * a route, while the current-agent row only closes it. The settings route comes from
 * integrationSettings.
 */
package life.lifeos.feature.conversation.agentchat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.navigation.AgentIntegrationRoute
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.AgentChat

/**
 * The agents-in-this-chat sheet: the active agent + the integration's siblings,
 * plus a Settings tail. "Settings" opens that agent INTEGRATION's settings
 * (an integration has many agents), falling back to the Hermes page when the
 * chat has no integration.
 */
@Composable
fun AgentChatAgents(chat: AgentChat, navigator: Navigator?, onDismiss: () -> Unit) {
    // The sheet is dismissed before the push, and with a null navigator it still closes without
    // navigating. The trailing Unit makes the lambda return Unit whatever push returns, and
    // remember keeps one lambda until onDismiss or navigator changes.
    val go = remember(onDismiss, navigator) { { route: Route -> onDismiss(); navigator?.push(route); Unit } }
    LifeOSSheet(
        onDismiss = onDismiss,
        head = SheetHead(
            text(StringKeys.nativeAgentIntegrationsHeadAgentsLabel, mapOf("integration" to (chat.integrationName ?: chat.agentName))),
            closeTestId = "agent-chat-agents-close",
        ),
    ) {
        // The current agent opens nothing. Its avatar is keyed by the link id or, without a link,
        // the room id, and its label depends on isDefault.
        ListRow(title = chat.agentName, onClick = onDismiss, testId = "agent-chat-agents-current",
            leading = RowLeading.Avatar(PersonAvatar.agent(chat.link?.id ?: chat.roomId, chat.agentName, null), size = AvatarSize.Md),
            trailing = RowTrailing.Value(text(if (chat.isDefault) StringKeys.nativeAgentIntegrationsHeadThisChat else StringKeys.nativeAgentIntegrationsHeadThisChatPlain)))
        // Each sibling opens the conversation for its own roomId. With no siblings, only the
        // current and settings rows appear.
        chat.siblings.forEach { s ->
            val open = remember(go, s) { { go(ConversationRoute(s.roomId)) } }
            ListRow(title = s.name, onClick = open, testId = "agent-chat-agents-open",
                leading = RowLeading.Avatar(PersonAvatar.agent(s.id, s.name, null), size = AvatarSize.Md),
                trailing = RowTrailing.Value(text(StringKeys.nativeAgentIntegrationsHeadOpenChat), chevron = true))
        }
        val settings = remember(go, chat) {
            {
                // The route is resolved when tapped, from the chat captured when this lambda was
                // remembered.
                go(integrationSettings(chat))
            }
        }
        ListRow(title = text(StringKeys.nativeAgentIntegrationsHeadSettings), onClick = settings, testId = "agent-chat-agents-settings",
            trailing = RowTrailing.Chevron)
    }
}

// The agent integration's settings, or the Hermes settings section when the chat has no integration.
fun integrationSettings(chat: AgentChat): Route =
    chat.integrationId?.let { AgentIntegrationRoute(it) }
        ?: SettingsSectionRoute(SettingsSection.Hermes)
