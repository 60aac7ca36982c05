/*
 * Renders a group's agent picker from one AgentPublicationModel.State snapshot, holding no state
 * of its own. The section shows the personal assistant row plus the user's own agents, or skeleton
 * rows during the first load. Without a listing it shows a failure or empty state instead. A
 * show-more button appears while a cursor remains, and a consent block appears once something is
 * chosen. Every user action leaves through PublicationCalls or onMore. busy disables the rows and
 * the consent checkbox, while the show-more button follows state.loading.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.CheckboxState
import life.lifeos.core.designsystem.CheckboxTarget
import life.lifeos.core.designsystem.EmptyAction
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSCheckbox
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.AgentPublicationModel

/**
 * The **agent roster picker** of a group, built on the publication model.
 */
@Composable
fun AgentPublicationContent(
    state: AgentPublicationModel.State,
    busy: Boolean,
    calls: PublicationCalls,
    onMore: () -> Unit,
) {
    val strings = LocalLocalizer.current
    // The picker shows once there is a listing, or while its first page loads.
    val waiting = state.loading && state.ready.isEmpty()
    // For example, a first fetch with loading true and an empty ready list gives waiting true. The
    // header and skeletons then render even though listed is still false.
    val shown = state.listed || waiting
    if (shown) {
        // A refresh that failed after a listing keeps the agents on screen; the
        // refusal is said, and a retry is offered. On a first load the retry
        // beneath stands in for this note.
        state.failure?.takeIf { state.listed }?.let { refusal ->
            RetryNote(
                text = strings.message(refusal),
                actionTitle = text(StringKeys.commonRetry),
                testId = "group-agent-picker-retry",
                onRetry = calls.recovery.retry,
            )
        }
        SectionHeader(
            title = text(StringKeys.nativeRoomDetailsYourAgents),
        )
        // Inside the card the main row always comes first, followed by either the skeletons or the
        // own-agent rows.
        SectionCard(modifier = Modifier.padding(horizontal = Spacing.step4, vertical = 0.dp)) {
            // The personal assistant rides at the top only where the choice is
            // offered, and one already in the group shows locked, the way an
            // involved agent does below.
            if (state.offersMain || state.mainInGroup) {
                // The main row gets its own toggle, calls.onToggleMain, separate from the
                // per-agent calls.onToggle.
                MainAgentChoice(state, busy, calls.onToggleMain)
            }
            if (waiting) {
                // Only the own-agent rows are replaced by skeletons; the main row above can
                // already render during the first load.
                PickerLoading()
            } else {
                OwnAgentChoices(
                    state = state,
                    busy = busy,
                    onToggle = calls.onToggle,
                )
            }
        }
    }

    // Without a listing, and past a first load, the state says which recovery
    // to offer.
    if (!waiting && !state.listed) {
        // A failure wins over exhaustion. When neither holds, for example not listed, not loading,
        // no failure and not exhausted, this branch draws nothing.
        if (state.failure != null) {
            PickerFailure(calls.recovery.retry)
        } else if (state.exhausted) {
            EmptyState(
                icon = IconName.BOT,
                title = text(StringKeys.agentsPickerEmptyTitle),
                testId = "group-agent-picker-empty",
                action = EmptyAction(
                    title = text(StringKeys.agentsCreateSubmitGroup),
                    testId = "group-agent-picker-create",
                    onClick = calls.recovery.create,
                ),
                message = text(StringKeys.agentsPickerEmptySub),
            )
        }
    }

    // Paged: more agents are fetched on request.
    if (state.nextCursor != null) {
        // The button depends only on nextCursor, so it can also appear beneath the failure or
        // empty state. Its spinner tracks state.loading rather than the busy parameter.
        LifeOSButton(
            title = text(StringKeys.agentsShowMore),
            testId = "group-agent-picker-more",
            kind = ButtonKind.Text,
            busy = state.loading,
            onClick = onMore,
            modifier = Modifier.padding(horizontal = Spacing.step4, vertical = 0.dp),
        )
    }

    // The consent block stays hidden until chosenCount is positive.
    if (state.chosenCount > 0) {
        PublicationConsent(state, busy, calls.onAgree)
    }
}

@Composable
private fun PickerLoading() {
    // Two placeholder rows with a spoken label, tagged so tests can find the loading state.
    RowSkeletons(
        label = text(StringKeys.agentsChoicesLoading),
        modifier = Modifier.testTag("group-agent-picker-loading"),
        rows = 2,
    )
}

/** The picker's own failure, where there is nothing behind to keep on screen. */
@Composable
private fun PickerFailure(retry: () -> Unit) {
    // This reuses RetryNote's retry testId. The two never show at once, because RetryNote needs a
    // listing and this failure only renders without one.
    EmptyState(
        icon = IconName.ALERT,
        title = text(StringKeys.agentsPickerLoadErrorTitle),
        testId = "group-agent-picker-failed",
        action = EmptyAction(
            title = text(StringKeys.commonRetry),
            testId = "group-agent-picker-retry",
            onClick = retry,
        ),
        message = text(StringKeys.agentsPickerLoadErrorSub),
    )
}

@Composable
private fun MainAgentChoice(state: AgentPublicationModel.State, busy: Boolean, onToggle: () -> Unit) {
    val strings = LocalLocalizer.current
    // The subtitle defaults to an in-group note when the assistant is already a member, otherwise
    // to the main-agent explanation.
    val note = if (state.mainInGroup) {
        text(StringKeys.agentsPickerInGroup)
    } else {
        text(StringKeys.agentsChoicesMainSub)
    }
    // A refusal stored under the key "main" replaces either note, so a per-row error is shown in
    // place of the description.
    val subtitle = state.refused["main"]?.let(strings::message) ?: note
    SelectionRow(
        title = text(StringKeys.agentsChoicesMain),
        subtitle = subtitle,
        selected = state.mainChosen,
        icon = IconName.LIFEOS,
        mark = SelectionMarkKind.Check,
        testId = "group-agent-picker-main",
        onClick = onToggle,
        // Already involved, there is nothing left to toggle.
        enabled = !busy && !state.mainInGroup,
    )
}

@Composable
private fun OwnAgentChoices(
    state: AgentPublicationModel.State,
    busy: Boolean,
    onToggle: (AgentSummary) -> Unit,
) {
    val strings = LocalLocalizer.current
    val tag = text(StringKeys.messengerRowAgentTag)
    val inGroup = text(StringKeys.agentsPickerInGroup)
    state.ready.forEach { agent ->
        val involved = agent.id in state.inGroupIds
        SelectionRow(
            title = agent.name,
            subtitle = state.refused[agent.id]?.let(strings::message)
                ?: if (involved) inGroup else tag,
            selected = agent.id in state.selectedIds && !involved,
            icon = IconName.USER_BOT,
            mark = SelectionMarkKind.Check,
            testId = "group-agent-picker-choice",
            onClick = { onToggle(agent) },
            enabled = !busy && !involved,
        )
    }
}

/** The publication hints and the consent checkbox. */
@Composable
private fun PublicationConsent(
    state: AgentPublicationModel.State,
    busy: Boolean,
    onAgree: (Boolean) -> Unit,
) {
    Column(
        modifier = Modifier.padding(
            start = Spacing.step4,
            top = Spacing.step3,
            end = Spacing.step4,
            bottom = Spacing.step4,
        ),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        // The main hint and the general hint are independent, so both can appear when the
        // assistant and other agents are chosen together.
        if (state.mainChosen) {
            LifeOSText(
                text = text(StringKeys.agentsPublicationMainHint),
                style = TextStyle.LabelL,
                color = Palette.inkMuted,
            )
        }
        // This hint depends on the chosen list, while the block itself is gated on chosenCount.
        if (state.chosen.isNotEmpty()) {
            LifeOSText(
                text = text(StringKeys.agentsChoicesHint),
                style = TextStyle.LabelL,
                color = Palette.inkMuted,
            )
        }
        // The checkbox appears only when the state asks for consent. Checked mirrors
        // state.consent, and each tap hands the new value to onAgree rather than flipping anything
        // locally.
        if (state.asksConsent) {
            LifeOSCheckbox(
                target = CheckboxTarget(
                    label = text(StringKeys.agentsPublicationConsent),
                    testId = "group-agent-consent",
                    toggle = onAgree,
                ),
                state = CheckboxState(checked = state.consent, enabled = !busy),
            )
        }
    }
}
