package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomAgentKind
import life.lifeos.core.contracts.RoomAgentList
import life.lifeos.core.contracts.RoomAgentListAddReason
import life.lifeos.core.contracts.RoomAgentSummary
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.AgentBadgeStatus
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.ListParagraph
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionList
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.GroupAgentsModel
import life.lifeos.feature.roomdetails.model.GroupExternalAgentsModel
import life.lifeos.feature.roomdetails.rules.RoomAccess

const val AGENT_SKELETON_ROWS = 2

/** The group-agents section: the agent roster with its retry note and add action, the
 * roster hint, and the add and DM-history consent sheets. */
@Composable
fun GroupAgentsSection(
    agents: GroupAgentsModel,
    access: RoomAccess,
    external: GroupExternalAgentsModel = remember(agents) { GroupExternalAgentsModel(agents.details) },
) {
    val localizer = LocalLocalizer.current
    val scope = rememberCoroutineScope()
    val state by agents.state.collectAsStateWithLifecycle()
    val badges = rememberAgentBadges(agents.details)
    // While busy, every row's overflow button is disabled.
    val busy by agents.details.busy.collectAsStateWithLifecycle()
    // Saved across recreation, so the add sheet reopens after a configuration change or process
    // restore.
    var addOpen by rememberSaveable { mutableStateOf(false) }
    // The agent whose DM history is being asked for — non-null while the consent sheet
    // is up. The overflow item sets it; the sheet's dismiss clears it.
    var dmHistoryFor by rememberSaveable { mutableStateOf<String?>(null) }
    // The reason of the last refused DM-history request, shown under the roster while
    // non-null. Opening the DM history again clears it.
    var dmHistoryRefusal by remember { mutableStateOf<StringKey?>(null) }

    val failure = state.failure
    val canAdd = state.canAdd(access)
    // These are computed once per composition and apply to every row alike, so no per-agent rule
    // for removal exists here.
    val removable = state.canRemove(access)
    val retryTitle = text(StringKeys.conversationRoomAgentsRetry)
    val addTitle = text(StringKeys.agentsPublicationAdd)

    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        if (state.loading) AgentsLoading()

        // Render the roster section whenever there is something to show: cached agents,
        // a retryable failure, or the `+` add affordance. A viewer with an empty roster
        // and no add affordance gets no section at all.
        if (state.agents.isNotEmpty() || failure != null || canAdd) {
            SectionList(
                title = localizer.rosterTitle(
                    text(StringKeys.conversationRoomAgentsHeading),
                    state.list?.agents?.size,
                ),
            ) {
                state.agents.forEach { agent ->
                    AgentRow(
                        agent = agent,
                        badge = badges.agent(agent),
                        actions = AgentActions(
                            busy = busy,
                            // Only offered when the viewer may remove agents; null hides
                            // the menu item.
                            remove = if (removable) {
                                { scope.launch { agents.remove(agent) } }
                            } else {
                                null
                            },
                            // Opens the DM-history consent sheet for this agent; null hides
                            // the menu item when the agent does not offer DM history.
                            dmHistory = if (state.offersDmHistory(agent, access)) {
                                {
                                    // Clears the previous refusal first so an old reason is not
                                    // left under the roster while a new request is being asked
                                    // for. Since dmHistoryRefusal uses plain remember rather than
                                    // rememberSaveable, the note is also lost on recreation, while
                                    // the sheet it came from is restored.
                                    dmHistoryRefusal = null
                                    dmHistoryFor = agent.id
                                }
                            } else {
                                null
                            },
                        ),
                    )
                }
                // The retry note follows the rows, so cached agents stay visible alongside the
                // failure instead of being replaced by it.
                if (failure != null) {
                    RetryNote(
                        text = localizer.message(failure),
                        actionTitle = retryTitle,
                        testId = "group-agents-retry",
                        onRetry = { scope.launch { agents.reload() } },
                    )
                }
                if (canAdd) {
                    RosterAction(
                        title = addTitle,
                        testId = "room-agent-add",
                        icon = IconName.AGENT_PLUS,
                        onClick = { addOpen = true },
                    )
                }
            }
        }
        // The small-print hint below the roster, only for viewers who can manage the room.
        state.list?.takeIf { access.manageable }?.let(::hintKey)?.let { hint ->
            ListParagraph(text = text(hint))
        }
        // Placed after the hint, so the refusal reads as the last line of the section. It is shown
        // even when the roster section itself is hidden.
        dmHistoryRefusal?.let { refusal ->
            InlineStatus(
                text = text(refusal),
                tone = InlineStatusTone.Error,
                modifier = Modifier.testTag("group-agents-dm-history-refused"),
            )
        }
    }

    if (addOpen) {
        // Drawn outside the Column, so the sheet takes no space in the roster layout.
        AgentPublicationSheet(agents = agents, external = external, onClose = { addOpen = false })
    }
    // The DM-history consent sheet. A refused request surfaces its reason as an inline
    // note under the roster.
    dmHistoryFor?.let { agentId ->
        DmHistoryConsentSheet(
            details = agents.details,
            agentId = agentId,
            onRefused = { key ->
                dmHistoryRefusal = key
                // Refetch the roster after a refusal.
                scope.launch { agents.reload() }
            },
            onDismiss = { dmHistoryFor = null },
        )
    }
}

/** The roster heading shown while the agent list loads. */
@Composable
private fun AgentsLoading() {
    SectionList(title = text(StringKeys.conversationRoomAgentsHeading)) {}
}

/** The small-print hint shown below the roster, or null when there is nothing to say:
 * the runtime is unavailable and no agent can be added, or several agents are pending. */
private fun hintKey(list: RoomAgentList): StringKey? = when {
    // The runtime-unavailable hint is shown only when adding is also refused. The multiple-pending
    // hint is shown whether or not adding is allowed.
    list.addReason == RoomAgentListAddReason.RuntimeUnavailable && !list.canAdd ->
        StringKeys.conversationRoomAgentsRuntimeUnavailable
    list.addReason == RoomAgentListAddReason.MultipleAgentsPending -> StringKeys.conversationRoomAgentsMultiplePending
    else -> null
}

/** One agent row — a status-badged [ListRow]. The overflow ([AgentMenu]) is shown only
 * when the agent has at least one action. */
@Composable
private fun AgentRow(
    agent: RoomAgentSummary,
    badge: AgentBadgeStatus,
    actions: AgentActions,
) {
    val localizer = LocalLocalizer.current
    val isMain = agent.kind == RoomAgentKind.Main
    ListRow(
        title = agent.name,
        testId = "group-agent-row",
        onClick = null,
        sub = if (isMain) {
            // A missing owner name is passed as an empty string, so the "owner" argument is always
            // present.
            text(StringKeys.conversationRoomAgentsMainOf, arguments = mapOf("owner" to (agent.ownerName ?: "")))
        } else {
            localizer.agentStatus(agent.status)
        },
        leading = RowLeading.Avatar(agentAvatar(agent), badge = badge),
        trailing = RowTrailing.Custom { if (actions.any) AgentMenu(agent, actions) },
    )
}

/** The per-agent overflow: the DM-history item and the remove item, each shown only when
 * its action is present. The button is disabled while the roster is busy. */
@Composable
private fun AgentMenu(agent: RoomAgentSummary, actions: AgentActions) {
    // Each row keeps its own expanded flag. It is not saved, so an open menu closes on recreation.
    var expanded by remember { mutableStateOf(false) }
    Box {
        IconButton(
            icon = IconName.MORE_VERTICAL,
            label = text(StringKeys.conversationRoomAgentsMenuLabel, arguments = mapOf("name" to agent.name)),
            testId = "group-agent-menu",
            onClick = { expanded = true },
            tint = Palette.inkSecondary,
            enabled = !actions.busy,
        )
        ActionMenu(expanded, onDismiss = { expanded = false }) {
            actions.dmHistory?.let { open ->
                MenuItem(
                    text = MenuItemText(title = text(StringKeys.conversationDmHistoryOpen)),
                    testId = "group-agent-dm-history",
                    onClick = {
                        expanded = false
                        open()
                    },
                )
            }
            actions.remove?.let { remove ->
                MenuItem(
                    text = MenuItemText(title = text(StringKeys.conversationRoomAgentsRemove), destructive = true),
                    testId = "group-agent-remove",
                    onClick = {
                        expanded = false
                        remove()
                    },
                )
            }
        }
    }
}
