/*
 * Renders the agent room's Chat/Tasks switch and the Tasks tab, both built from the room timeline.
 * AgentTabs and AgentTasksView each collect the timeline state and derive assignments with
 * AgentAssignments.of, so the tab title's count and the list come from the same messages. Picking
 * a tab writes the choice back into model.agentChat.tab, which is the shared state the tabs read.
 * AgentTaskList shows either an empty state or a lazy list of AgentTaskCard rows. stateKey
 * supplies the label for each card's status tag.
 */
package life.lifeos.feature.conversation.agentchat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.MessageAssignmentState
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowTag
import life.lifeos.core.designsystem.SegmentedControl
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TabItem
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.AgentAssignment
import life.lifeos.feature.conversation.logic.AgentAssignments
import life.lifeos.feature.conversation.logic.AgentChat
import life.lifeos.feature.conversation.logic.ExternalAgentAuthor
import life.lifeos.feature.conversation.message.feedColumnMax
import life.lifeos.feature.conversation.model.AgentTab
import life.lifeos.feature.conversation.model.ConversationModel
import life.lifeos.feature.conversation.timeline.LocalFeedInsets
import life.lifeos.feature.conversation.timeline.feedPadding

/**
 * The agent room's Chat/Tasks segmented switch, titled with the assignment count.
 * Shown only once the room has an agent chat.
 */
@Composable
fun AgentTabs(model: ConversationModel) {
    val chat by model.agentChat.chat.collectAsStateWithLifecycle()
    // Returning before the tab and timeline flows are collected means no switch is drawn until an
    // agent chat exists.
    if (chat == null) return
    val tab by model.agentChat.tab.collectAsStateWithLifecycle()
    val timeline by model.timeline.state.collectAsStateWithLifecycle()
    // The count is recomputed only when the message list changes. A null timeline gives an empty
    // list, so the count is 0.
    val count = remember(timeline?.messages) { AgentAssignments.of(timeline?.messages.orEmpty()).size }
    // Remembering the lambda per model hands AgentTabsView the same callback on each
    // recomposition. Setting tab.value is what switches the visible tab.
    val select = remember(model) {
        { selected: AgentTab -> model.agentChat.tab.value = selected }
    }
    AgentTabsView(tab, count, select)
}

@Composable
fun AgentTabsView(tab: AgentTab, count: Int, onSelect: (AgentTab) -> Unit) {
    // With three assignments, the count variant of the title gets count=3. With zero, the plain
    // title is used, so no "0" is shown.
    val tasksTitle = if (count > 0) {
        text(StringKeys.nativeAgentIntegrationsTabsTasksCount, mapOf("count" to count))
    } else {
        text(StringKeys.nativeAgentIntegrationsTabsTasks)
    }
    SegmentedControl(
        items = listOf(
            TabItem(AgentTab.Chat, text(StringKeys.nativeAgentIntegrationsTabsChat), "chat"),
            TabItem(AgentTab.Tasks, tasksTitle, "tasks"),
        ),
        selection = tab,
        onSelect = onSelect,
        testId = "agent-chat-tab",
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.step3, vertical = Spacing.step1),
    )
}

/** The Tasks tab: every assignment in the room. */
@Composable
fun AgentTasksView(model: ConversationModel, chat: AgentChat) {
    val timeline by model.timeline.state.collectAsStateWithLifecycle()
    // This is the same derivation as the tab count in AgentTabs, so the number in the Tasks title
    // matches the rows listed here.
    val assignments = remember(timeline?.messages) { AgentAssignments.of(timeline?.messages.orEmpty()) }
    AgentTaskList(assignments, chat)
}

@Composable
fun AgentTaskList(assignments: List<AgentAssignment>, chat: AgentChat) {
    // With no assignments, a centred empty state replaces the list, and the early return skips
    // building the LazyColumn.
    if (assignments.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            EmptyState(
                icon = IconName.INFO,
                title = text(StringKeys.nativeAgentIntegrationsTasksEmpty),
                testId = "agent-chat-tasks-empty",
            )
        }
        return
    }
    val insets = LocalFeedInsets.current
    // Feed padding is rebuilt only when the insets change, so this tab lines up with the
    // timeline's edges.
    val padding = remember(insets) { insets.feedPadding() }
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .testTag("agent-chat-tasks"),
        contentPadding = padding,
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        // Compose requires lazy item keys to be unique, so each assignment must carry a distinct
        // executionId. Stable keys keep a card's state tied to its assignment when the list
        // reorders.
        items(assignments.size, key = { assignments[it].executionId }) { index ->
            AgentTaskCard(assignments[index], chat)
        }
    }
}

@Composable
private fun AgentTaskCard(assignment: AgentAssignment, chat: AgentChat) {
    val time = rememberTimeFormat()
    val localizer = LocalLocalizer.current
    val request = assignment.request
    // The author's caption supplies the name when the request has an author. With no request or no
    // author, the chat's agent name is used.
    val agentName = request?.author?.let { ExternalAgentAuthor.caption(it, integrations = true, localizer = localizer).name }
        ?: chat.agentName
    // A missing or unparsable timestamp gives an empty string, so the card still renders without a
    // time.
    val finished = ServerDate.parse(assignment.at)?.let { time.clock(it) } ?: ""
    Row(
        modifier = Modifier
            .widthIn(max = feedColumnMax())
            .fillMaxWidth()
            .surface(SurfaceTone.Outline)
            .padding(Spacing.step3)
            .testTag("agent-task-card"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.Top,
    ) {
        // The avatar takes the author's id when there is one, otherwise the room id, and uses the
        // same name as the title.
        AvatarStamp(
            content = PersonAvatar.agent(request?.author?.id ?: chat.roomId, agentName, revision = null),
            size = AvatarSize.Sm,
        )
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.step1)) {
            LifeOSText(
                text = text(StringKeys.nativeAgentIntegrationsTasksAsked, mapOf("agent" to agentName)),
                style = TextStyle.LabelL,
                color = Palette.ink,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.step2), verticalAlignment = Alignment.CenterVertically) {
                // Every state except Running is drawn muted, so only tasks still in progress stand
                // out.
                RowTag(
                    text(stateKey(assignment.state)),
                    modifier = Modifier.testTag("agent-task-state"),
                    muted = assignment.state != MessageAssignmentState.Running,
                )
                LifeOSText(text = finished, style = TextStyle.CaptionRegular, color = Palette.inkSecondary)
            }
            // The request text, quoted in guillemets.
            request?.text?.takeIf { it.isNotBlank() }?.let { request ->
                LifeOSText(text = "«$request»", style = TextStyle.Body, color = Palette.ink)
            }
            // A reply section appears only once the assignment has a reply message.
            assignment.reply?.let { reply -> TaskReply(reply) }
        }
    }
}

/** The answer a task produced, and whom it was given to. */
@Composable
private fun TaskReply(reply: RoomMessage) {
    // The "for" line is drawn only when the reply names an addressee, and it shows that
    // addressee's display name.
    reply.addressee?.let { to ->
        LifeOSText(
            text = text(StringKeys.nativeAgentIntegrationsMessageFor, mapOf("agent" to to.displayName)),
            style = TextStyle.CaptionRegular,
            modifier = Modifier.testTag("agent-task-for"),
            color = Palette.inkSecondary,
        )
    }
    // Blank reply text is skipped, so a reply with only an addressee shows just the "for" line.
    if (reply.text.isNotBlank()) {
        LifeOSText(text = reply.text, style = TextStyle.BodyS, color = Palette.inkSecondary)
    }
}

/**
 * Maps each assignment state to its status-tag string key. Both the UnknownValue case and any
 * Unknown instance use the same unknown label.
 */
fun stateKey(state: MessageAssignmentState) = when (state) {
    MessageAssignmentState.Running -> StringKeys.nativeAgentIntegrationsTasksStateRunning
    MessageAssignmentState.Completed -> StringKeys.nativeAgentIntegrationsTasksStateCompleted
    MessageAssignmentState.Failed -> StringKeys.nativeAgentIntegrationsTasksStateFailed
    MessageAssignmentState.Cancelled -> StringKeys.nativeAgentIntegrationsTasksStateCancelled
    MessageAssignmentState.TimedOut -> StringKeys.nativeAgentIntegrationsTasksStateTimedOut
    MessageAssignmentState.Rejected -> StringKeys.nativeAgentIntegrationsTasksStateRejected
    MessageAssignmentState.UnknownValue -> StringKeys.nativeAgentIntegrationsTasksStateUnknown
    is MessageAssignmentState.Unknown -> StringKeys.nativeAgentIntegrationsTasksStateUnknown
}
