/*
 * Renders the agent library as one card and a footer chosen by the paging cursor. The card holds a
 * pinned row for the main room, found among the rooms collected from the model's services,
 * followed by one row per loaded agent. The footer shows an empty state, a count or a load-more
 * button. Suspending model calls (openMain, loadMore) run in a composition-scoped coroutine; the
 * per-agent actions are wired as plain lambdas.
 */
package life.lifeos.feature.agents

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.PressableRow
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.agentBadgeStatus
import life.lifeos.core.featurekit.agentBadge
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.agents.rules.AgentLibrary

/** The Agents library list: pinned main row, my agents, empty + pagination. */
@Composable
internal fun AgentsList(state: AgentsModel.State, model: AgentsModel) {
    // Scope tied to this composable, so launched openMain or loadMore calls are cancelled when it
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Collection pauses below the lifecycle's active state; each new rooms value recomposes the
    // list.
    val rooms by model.services.rooms.collectAsStateWithLifecycle()
    // May be null, so the main row falls back to an empty badge status and the generic main-room
    // title.
    val main = AgentLibrary.mainRoom(rooms)
    SectionCard {
        // Disabled while state.openingMain is true, so repeated taps cannot launch another
        // openMain during that time.
        PressableRow(
            onClick = { scope.launch { model.openMain() } },
            testId = "agent-library-main",
            enabled = !state.openingMain,
        ) {
            AgentRowLabel(
                look = AgentLook(AvatarContent.Lifeos, main?.agentBadge ?: agentBadgeStatus(null, null, null)),
                title = main?.title ?: text(StringKeys.chatRoomKindMain),
                caption = text(StringKeys.messengerAgentsRowMainAgent),
                captionTone = Palette.inkMuted,
            )
        }
        for (agent in state.agents) {
            // Each row's look is derived from the same rooms snapshot used for the main row.
            AgentRow(
                agent = agent,
                look = model.look(agent, rooms),
                actions = AgentRowActions(
                    open = { model.open(agent) },
                    prompt = { model.prompt(agent) },
                    rename = { model.rename(agent) },
                    delete = { model.confirmDelete(agent) },
                ),
            )
        }
    }

    // A null cursor means no further page. With no cursor and 0 agents the empty state shows; with
    // no cursor and 3 agents the count label reads 3; any non-null cursor shows the button.
    if (state.cursor == null && state.agents.isEmpty()) {
        EmptyState(
            icon = IconName.AGENT,
            title = text(StringKeys.messengerAgentsLibraryEmptyTitle),
            testId = "agent-library-empty",
            message = text(StringKeys.messengerAgentsLibraryEmptyBody),
            actionTitle = text(StringKeys.messengerAgentsLibraryCreate),
            onAction = model::create,
        )
    } else if (state.cursor == null) {
        // The count is passed as a Long in the format arguments.
        LifeOSText(
            text(StringKeys.messengerAgentsLibraryOwnCount, mapOf("count" to state.agents.size.toLong())),
            style = TextStyle.Label,
            color = Palette.inkMuted,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
    } else {
        // Shows as busy while state.loadingMore is true.
        LifeOSButton(
            title = text(StringKeys.messengerAgentsLibraryMore),
            kind = ButtonKind.Text,
            testId = "agent-library-more",
            busy = state.loadingMore,

            fullWidth = true,
            onClick = { scope.launch { model.loadMore() } },
        )
    }
}
