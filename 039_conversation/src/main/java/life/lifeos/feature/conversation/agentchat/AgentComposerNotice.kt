/*
 * Decides which notice, if any, replaces the agent chat's message editor, and draws it as a
 * banner. AgentComposerNotice reads the chat's block state and builds a ComposerNoticeLook for the
 * inbound-only, disconnected or paused case. Helper functions supply the disconnected hint and the
 * resume action. The finished look goes to AgentComposerNoticeView for drawing. The model's busy
 * and failure flows feed only the paused case, where they drive the resume action and its error
 * hint. forAgent separately fills the editor's placeholder with the agent's name.
 */
package life.lifeos.feature.conversation.agentchat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerLine
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.composer.ComposerOptions
import life.lifeos.feature.conversation.logic.AgentChat
import life.lifeos.feature.conversation.logic.AgentChatBlock
import life.lifeos.feature.conversation.model.ConversationModel

/**
 * The notice a blocked agent composer shows in place of the editor. Renders nothing when the
 * chat is not blocked.
 */
@Composable
internal fun AgentComposerNotice(
    chat: AgentChat,
    model: ConversationModel,
) {
    // Both flows are collected with lifecycle awareness, so collection pauses while the screen is
    // below the started state.
    val busy by model.agentChat.busy.collectAsStateWithLifecycle()
    val failure by model.agentChat.failure.collectAsStateWithLifecycle()

    // A null navigator makes the click a no-op; the inbound-only and disconnected actions share
    // this one lambda.
    val openSettings: () -> Unit = {
        // Opens the Hermes settings section.
        model.services.navigator?.push(SettingsSectionRoute(SettingsSection.Hermes))
    }
    val look =
        when (chat.block) {
            // An unblocked chat returns before any banner is composed, so the composable emits
            // nothing.
            null -> return
            // Informational banner whose hint names the agent and whose action leads to settings.
            AgentChatBlock.InboundOnly ->
                ComposerNoticeLook(
                    title = text(StringKeys.nativeAgentIntegrationsComposerInboundOnly),
                    hint = text(
                        StringKeys.nativeAgentIntegrationsComposerInboundOnlyHint,
                        mapOf("agent" to chat.agentName),
                    ),
                    action =
                        BannerAction(
                            title = text(
                                StringKeys.nativeAgentIntegrationsComposerInboundOnlyAction,
                            ),
                            testId = "agent-chat-inbound-only-help",
                            onClick = openSettings,
                        ).inside(),
                    testId = "agent-chat-inbound-only",
                    tone = BannerTone.Info,
                )
            // The hint wording depends on whether a revocation time is known; see
            // disconnectedHint.
            AgentChatBlock.Disconnected ->
                ComposerNoticeLook(
                    title = text(StringKeys.nativeAgentIntegrationsComposerDisconnected),
                    hint = disconnectedHint(chat),
                    action =
                        BannerAction(
                            title = text(StringKeys.nativeAgentIntegrationsComposerReconnect),
                            testId = "agent-chat-reconnect",
                            onClick = openSettings,
                        ).inside(),
                    testId = "agent-chat-disconnected",
                    tone = BannerTone.Neutral,
                )
            // The title names the agent, the hint appears only after a failed resume, and the
            // action may be null.
            AgentChatBlock.Paused ->
                ComposerNoticeLook(
                    title = text(
                        StringKeys.nativeAgentIntegrationsComposerPaused,
                        mapOf("agent" to chat.agentName),
                    ),
                    // A failed resume surfaces its message here.
                    hint = failure?.let { LocalLocalizer.current.message(it) },
                    action = resumeAction(chat, model, busy),
                    testId = "agent-chat-paused",
                    tone = BannerTone.Warning,
                )
        }
    AgentComposerNoticeView(look)
}

/** The pure visual of [AgentComposerNotice], drawn as a `Banner`. */
@Composable
internal fun AgentComposerNoticeView(look: ComposerNoticeLook) {
    // A missing hint gives an empty lines list; a present one gets a test id derived from the
    // look's, such as "agent-chat-paused-hint".
    Banner(
        text = look.title,
        testId = look.testId,
        modifier = Modifier.fillMaxWidth().background(Palette.surface).padding(Spacing.step3),
        tone = look.tone,
        action = look.action,
        lines = listOfNotNull(look.hint?.let { BannerLine(it, testId = "${look.testId}-hint") }),
    )
}

/** The resume action, offered only when the token is accepted and someone paused the chat. */
@Composable
private fun resumeAction(
    chat: AgentChat,
    model: ConversationModel,
    busy: Boolean,
): BannerAction? {
    // Without a known pauser, or with a rejected token, no resume button is offered and the banner
    // shows no action.
    if (chat.tokenRejected || chat.pausedBy == null) return null
    // busy mirrors the model's busy flow; the click runs resume on the model's coroutine scope
    // rather than a composition-bound one.
    return BannerAction(
        title = text(StringKeys.nativeAgentIntegrationsComposerResume),
        testId = "agent-chat-resume",
        busy = busy,
        onClick = { model.scope.launch { model.agentChat.resume(chat) } },
    ).inside()
}

/** Hint naming when the link was revoked, when that time is known. */
@Composable
private fun disconnectedHint(chat: AgentChat): String {
    val format: TimeFormat = rememberTimeFormat()
    // The link's revocation time takes precedence over the integration's; if neither yields a
    // value, at stays null.
    val at = (chat.link?.revokedAt ?: chat.integration?.revokedAt)?.let(ServerDate::parse)
    // With a known time, the hint names both the agent and the formatted day, month and clock
    // time; otherwise a generic hint without either is used.
    return if (at != null) {
        text(
            StringKeys.nativeAgentIntegrationsComposerDisconnectedAt,
            mapOf("agent" to chat.agentName, "time" to format.dayMonthClock(at)),
        )
    } else {
        text(StringKeys.nativeAgentIntegrationsComposerDisconnectedHint)
    }
}

/** Adds the agent placeholder unless the caller already set one. */
@Composable
internal fun ComposerOptions.forAgent(chat: AgentChat): ComposerOptions {
    // Any non-null placeholder is kept unchanged; only a null one gets the agent-named default.
    if (placeholder != null) return this
    // copy changes only the placeholder and leaves every other option as the caller set it.
    return copy(
        placeholder =
            text(
                StringKeys.nativeAgentIntegrationsComposerPlaceholder,
                mapOf("agent" to chat.agentName),
            ),
    )
}
