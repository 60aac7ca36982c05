package life.lifeos.core.featurekit.telegramgroups

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * The "who answers" agent picker of the Telegram-group connect dialog: a section card with the main agent
 * followed by the principal's owned agents, each as a `SelectionRow`, plus a loading status while the
 * owned-agents lookup is in flight.
 *
 * [onAgent] receives null for the main agent, otherwise the chosen agent's id.
 */
@Composable
fun AgentChoice(
    state: ConnectChoiceState,
    busy: Boolean,
    onAgent: (agentId: String?) -> Unit,
) {
    // Shared subtitle of every owned-agent row.
    val agentSub = text(StringKeys.telegramGroupAgentOwnSub)
    // When busy is true every row is disabled, the main one included, so the selection cannot
    // change.
    SectionCard(
        Modifier.padding(horizontal = Spacing.step4).testTag("telegram-group-agents"),
        text(StringKeys.telegramGroupAgents),
    ) {
        // The main agent first, then the principal's owned agents.
        SelectionRow(
            title = text(StringKeys.agentsChoicesMain),
            selected = state.agentId == null,
            testId = "telegram-group-agent-main",
            onClick = { onAgent(null) },
            subtitle = text(StringKeys.agentsChoicesMainSub),
            icon = IconName.LIFEOS,
            enabled = !busy,
        )
        // While loading or after a failure this list is empty, so only the main row shows. Every
        // owned row shares one test tag, so tests must pick rows by title or position.
        state.agents.forEach { agent ->
            SelectionRow(
                title = agent.name,
                selected = state.agentId == agent.id,
                testId = "telegram-group-agent",
                onClick = { onAgent(agent.id) },
                subtitle = agentSub,
                icon = IconName.USER_BOT,
                enabled = !busy,
            )
        }
    }
    // Shown while the owned-agents lookup is in flight.
    if (state.agentsLoading) {
        // Rendered below the card, not inside it. It disappears once the lookup resolves, whether
        // it succeeded or failed.
        InlineStatus(
            text = text(StringKeys.telegramGroupAgentsLoading),
            modifier = Modifier.testTag("telegram-group-agents-loading"),
            tone = InlineStatusTone.Loading,
        )
    }
}
