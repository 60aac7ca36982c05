/*
 * Shows a warning banner when the conversation's agent chat holds a token the integration
 * rejected, and nothing otherwise. AgentTokenBanner collects the chat flow with lifecycle
 * awareness, checks it, builds a navigation callback and hands both to AgentTokenBannerView. The
 * view only renders localized text and the inline action, taking no model.
 */
package life.lifeos.feature.conversation.agentchat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerLine
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.messenger.IntegrationKinds
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.AgentChat
import life.lifeos.feature.conversation.model.ConversationModel

/**
 * The token-rejection banner: a notice for a stored token the integration refused,
 * carrying a secondary **New token…** action that re-enters *that* agent's Settings row.
 */
@Composable
fun AgentTokenBanner(model: ConversationModel, modifier: Modifier = Modifier) {
    // Recomposes whenever the model's agent chat flow emits a new value.
    val chat by model.agentChat.chat.collectAsStateWithLifecycle()
    // With no chat yet, the function returns before composing anything.
    val current = chat ?: return
    if (!current.tokenRejected) return
    // Re-enter the rejecting agent's Settings row.
    val onNewToken: () -> Unit = remember(model, current) {
        { model.services.navigator?.push(integrationSettings(current)) }
    }
    // The callback is remembered per model and chat value, so it always targets the current chat's
    // integration settings; a null navigator makes the tap do nothing.
    AgentTokenBannerView(chat = current, modifier = modifier, onNewToken = onNewToken)
}

@Composable
internal fun AgentTokenBannerView(
    chat: AgentChat,
    modifier: Modifier,
    onNewToken: () -> Unit,
) {
    val localizer = LocalLocalizer.current
    // One "kind" argument map fills both the title and the hint, so both name the same
    // integration.
    val kindLabel = mapOf("kind" to localizer.text(IntegrationKinds.name(chat.kind)))
    Banner(
        text = text(StringKeys.nativeAgentIntegrationsBannerTokenRejected, kindLabel),
        testId = "agent-chat-token-rejected",
        modifier = modifier,
        tone = BannerTone.Warning,
        // The New token… action is laid out inside the banner row.
        action = BannerAction(
            text(StringKeys.nativeAgentIntegrationsBannerNewToken),
            testId = "agent-chat-new-token",
            onClick = onNewToken,
        ).inside(),
        lines = listOf(
            BannerLine(
                text = text(StringKeys.nativeAgentIntegrationsBannerTokenRejectedHint, kindLabel),
                testId = "agent-chat-token-rejected-hint",
            ),
        ),
    )
}
