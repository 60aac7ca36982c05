/*
 * Renders the agent part of the room-creation form from an AgentPickerState and sends every user
 * action back to a RoomAgentPicker. GroupAgentRows picks a note, a retry banner or the agent list
 * based on the capability in that state. Below it, GroupAgentRows adds a consent block once
 * anything is chosen. The list filters the main entry and the loaded agents by the search query on
 * the client, and it pages through further agents with a cursor. Suspending picker calls run in a
 * coroutine scope tied to the composition.
 */
package life.lifeos.feature.roomlist.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.AgentStatus
import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.CheckboxState
import life.lifeos.core.designsystem.CheckboxTarget
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSCheckbox
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

@Composable
internal fun GroupAgentRows(
    picker: RoomAgentPicker,
    state: AgentPickerState,
    query: String,
) {
    // rememberCoroutineScope cancels its coroutines when this section leaves composition, so an
    // unfinished retry stops with it.
    val scope = rememberCoroutineScope()
    Column(Modifier.testTag("room-agent-section")) {
        SectionHeader(text(StringKeys.agentsChoicesTitle))
        // Binding capability to a val lets the smart casts read error in the Failed branch and
        // single in the Available branch.
        when (val capability = state.capability) {
            AgentCapability.Asking -> AgentNote(
                StringKeys.messengerCreateRoomAgentsAsking,
                InlineStatusTone.Loading,
            )

            is AgentCapability.Failed -> AgentRetry(
                capability.error,
                "room-agent-capability-retry",
            ) { scope.launch { picker.retryCapability() } }

            AgentCapability.Unavailable -> AgentNote(
                StringKeys.messengerCreateRoomAgentsUnavailable,
                InlineStatusTone.Info,
            )

            is AgentCapability.Available -> {
                AgentChoices(picker, state, query)
                // The single note is drawn under the choices, not in place of them.
                if (capability.single) {
                    AgentNote(
                        StringKeys.messengerCreateRoomAgentsSingle,
                        InlineStatusTone.Info,
                    )
                }
            }
        }
        // The consent block depends only on chosenCount and not on the capability branch above. So
        // a choice made earlier keeps its consent block visible even after capability falls back
        // to Asking or Failed.
        if (state.chosenCount > 0) {
            AgentConsent(state, onToggle = { picker.toggleConsent() })
        }
    }
}

@Composable
private fun AgentConsent(state: AgentPickerState, onToggle: () -> Unit) {
    Column(
        Modifier.padding(
            start = Spacing.step4,
            top = Spacing.step3,
            end = Spacing.step4,
            bottom = Spacing.step4,
        ),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        // These hints are independent, so both appear when the main entry and other selections are
        // chosen together.
        if (state.mainChosen) {
            LifeOSText(text(StringKeys.agentsPublicationMainHint), style = TextStyle.LabelL, color = Palette.inkMuted)
        }
        if (state.selections.isNotEmpty()) {
            LifeOSText(text(StringKeys.agentsChoicesHint), style = TextStyle.LabelL, color = Palette.inkMuted)
        }
        // The checkbox shows state.consent as its checked value and only asks the picker to flip
        // it, so the checked value changes only when the picker updates the state.
        if (state.asksConsent) {
            LifeOSCheckbox(
                target = CheckboxTarget(
                    label = text(StringKeys.agentsChoicesConsent),
                    testId = "room-agent-consent",
                    toggle = { onToggle() },
                ),
                state = CheckboxState(checked = state.consent),
            )
        }
    }
}

/** One calm line in the picker — status, not an error. */
@Composable
private fun AgentNote(key: StringKey, tone: InlineStatusTone) {
    InlineStatus(
        text(key),
        tone = tone,
        modifier = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step1),
    )
}

@Composable
private fun AgentChoices(
    picker: RoomAgentPicker,
    state: AgentPickerState,
    query: String,
) {
    val scope = rememberCoroutineScope()
    // Surface the load error with a retry that reloads the agents.
    state.error?.let { error ->
        AgentRetry(error, "room-agent-choices-retry") { scope.launch { picker.loadAgents() } }
    }
    // The loading note appears only before any agent has arrived. Later page loads show progress
    // on the show-more button instead. The empty hint needs loaded, so it stays hidden before the
    // first load finishes. The error banner above can appear alongside either.
    if (state.busy && state.agents.isEmpty()) {
        AgentNote(StringKeys.agentsChoicesLoading, InlineStatusTone.Loading)
    } else if (state.loaded && state.agents.isEmpty()) {
        StatusLine(
            text(StringKeys.agentsChoicesEmpty),
            tone = StatusLineTone.Hint,
            modifier = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step1),
        )
    }
    // The match is a case-insensitive substring match. For example, the query "  Ma " becomes
    // "ma", which keeps "Mail Bot" and drops "Notes". A blank query keeps every agent.
    val needle = query.trim().lowercase()
    val visible = state.agents.filter {
        needle.isEmpty() || it.name.lowercase().contains(needle)
    }
    // The main entry is filtered by its localized title, so whether it matches a query depends on
    // the current language.
    val mainName = text(StringKeys.agentsChoicesMain)
    val showMain = state.offersMain &&
        (needle.isEmpty() || mainName.lowercase().contains(needle))
    // The card is skipped when neither the main entry nor any agent matches, so no empty card is
    // drawn.
    if (showMain || visible.isNotEmpty()) {
        SectionCard(Modifier.padding(horizontal = Spacing.step4)) {
            if (showMain) {
                SelectionRow(
                    avatar = AvatarContent.Lifeos,
                    title = mainName,
                    subtitle = text(StringKeys.agentsChoicesMainSub),
                    selected = state.mainChosen,
                    testId = "room-agent-choice-main",
                    onClick = picker::toggleMain,
                    mark = SelectionMarkKind.Checkbox,
                    enabled = !state.busy,
                )
            }
            // Every agent row shares one test id. A row is clickable only when its agent is Ready
            // and no load is running. Other statuses still show, with their caption as the
            // subtitle.
            visible.forEach { agent ->
                SelectionRow(
                    avatar = AvatarContent.Initials(agent.name, agent.id),
                    title = agent.name,
                    subtitle = text(agent.caption),
                    selected = state.isChosen(agent),
                    testId = "room-agent-choice",
                    onClick = { picker.toggle(agent) },
                    mark = SelectionMarkKind.Checkbox,
                    enabled = agent.status == AgentStatus.Ready && !state.busy,
                )
            }
        }
    }
    // A non-null nextCursor means another page exists. Pressing the button asks loadAgents for the
    // next page with more = true.
    if (state.nextCursor != null) {
        LifeOSButton(
            title = text(StringKeys.agentsShowMore),
            testId = "room-agent-choices-more",
            onClick = { scope.launch { picker.loadAgents(more = true) } },
            kind = ButtonKind.Text,
            busy = state.busy,
            modifier = Modifier.padding(horizontal = Spacing.step4),
        )
    }
}

/**
 * Maps an agent's status to its subtitle. A Ready agent gets the plain agent tag, and an Unknown
 * status falls back to the generic unknown-error text.
 */
private val AgentSummary.caption: StringKey
    get() = when (status) {
        AgentStatus.Ready -> StringKeys.messengerRowAgentTag
        AgentStatus.Provisioning -> StringKeys.agentsStatusPreparing
        AgentStatus.Failed -> StringKeys.agentsStatusFailed
        AgentStatus.Deleting -> StringKeys.agentsStatusDeleting
        AgentStatus.Deleted -> StringKeys.agentsStatusDeleted
        is AgentStatus.Unknown -> StringKeys.errorUnknown
    }

/**
 * The banner's test id gets an "-error" suffix while the retry button keeps the given id. For
 * example, "room-agent-choices-retry" yields "room-agent-choices-retry-error" for the banner.
 */
@Composable
private fun AgentRetry(error: ApiError, testId: String, retry: () -> Unit) {
    val localizer = LocalLocalizer.current
    Banner(
        localizer.message(error),
        testId = "$testId-error",
        modifier = Modifier.padding(horizontal = Spacing.step4),
        tone = BannerTone.Error,
        action = BannerAction(text(StringKeys.commonRetry), testId, onClick = retry),
    )
}
