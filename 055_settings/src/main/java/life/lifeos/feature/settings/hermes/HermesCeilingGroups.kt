/*
 * Renders the Group Room part of the Hermes ceiling settings for a draft `ExternalAgentCeiling`,
 * plus a confirmation dialog for leaving the Group Room. `GroupsRight` never mutates the draft:
 * each toggle sends `onChange` a copy with `groups` replaced, so the caller owns the state.
 * `LeaveGroupsConfirm` only forwards its two actions to the caller.
 */
package life.lifeos.feature.settings.hermes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember

import life.lifeos.core.contracts.ExternalAgentCeiling
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** The **Group Room** section for the Hermes ceiling draft. */
@Composable
internal fun GroupsRight(
    draft: ExternalAgentCeiling,
    enabled: Boolean,
    onChange: (ExternalAgentCeiling) -> Unit,
) {
    // This one flag drives three things below: which subtitle is shown, whether the switch appears
    // checked, and whether the row is enabled.
    val capable = HermesCeilings.groupsAllowed(draft)
    SectionCard(
        title = text(StringKeys.nativeAgentIntegrationsCeilingGroups),
    ) {
        // No row click handler is passed, so changes come only through the switch. Its callback is
        // remembered with `draft` as a key, so it is rebuilt whenever the draft changes and never
        // copies a stale draft.
        ListRow(
            title = text(StringKeys.nativeAgentIntegrationsCeilingGroupsAllow),
            testId = "hermes-ceiling-groups",
            onClick = null,
            sub = if (capable) {
                // Shown when groups are allowed.
                text(StringKeys.nativeAgentIntegrationsCeilingGroupsHint)
            } else {
                // When groups are not allowed, this text shows and the row gets `enabled = false`
                // regardless of `enabled`.
                text(StringKeys.nativeAgentIntegrationsCeilingGroupsBlocked)
            },
            trailing = RowTrailing.Switch(
                // A stored `groups = on` shows as off while groups are not allowed.
                checked = draft.groups && capable,
                onCheckedChange = remember(onChange, draft) {
                    { it: Boolean -> onChange(draft.copy(groups = it)) }
                },
            ),
            enabled = enabled && capable,
        )
    }
}

/** Confirmation dialog shown before taking the agent out of the **Group Room**. */
@Composable
internal fun LeaveGroupsConfirm(
    agent: String,
    onSubmit: () -> Unit,
    onCancel: () -> Unit,
) {
    // The agent name fills the message's "agent" placeholder. Confirm is marked destructive, and
    // both actions just call the caller's callbacks, so the dialog holds no state.
    ConfirmDialog(
        text = DialogText(
            title = text(StringKeys.nativeAgentIntegrationsCeilingLeaveGroupsTitle),
            message = text(
                StringKeys.nativeAgentIntegrationsCeilingLeaveGroupsText,
                mapOf("agent" to agent),
            ),
        ),
        confirm = DialogAction(
            title = text(StringKeys.nativeAgentIntegrationsCeilingLeaveGroupsSubmit),
            testId = "hermes-ceiling-leave-groups-submit",
            onClick = onSubmit,
            destructive = true,
        ),
        cancel = DialogAction(
            title = text(StringKeys.commonCancel),
            testId = "hermes-ceiling-leave-groups-cancel",
            onClick = onCancel,
        ),
    )
}

/** Composition local flag for the ceiling groups; defaults to `false`. */
val LocalCeilingGroups: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false }
