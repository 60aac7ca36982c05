package life.lifeos.feature.skills

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.NativeSkillItem
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * `ConfirmDialog` gating the destructive remove — a mutation is never fired on a bare
 * row tap. Confirming closes the dialog and launches the removal; the dialog also
 * dismisses itself once the mutation has been applied or has failed.
 */
@Composable
internal fun SkillRemoval(
    skill: NativeSkillItem,
    model: SkillMutationModel,
    onDismiss: () -> Unit,
) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Clears the shared model on entry, so an applied flag or failure left by an earlier mutation
    // does not close this dialog at once.
    LaunchedEffect(model) { model.clear() }
    // Keyed on both fields, so either a success or a failure closes the dialog when it arrives.
    LaunchedEffect(state.applied, state.failure) { if (state.applied || state.failure != null) onDismiss() }
    ConfirmDialog(
        text = DialogText(
            title = text(StringKeys.messengerSkillsRemoveTitle, mapOf("name" to skill.name)),
            message = text(StringKeys.messengerSkillsRemoveBody),
        ),
        confirm = DialogAction(text(StringKeys.messengerSkillsScreenRemove), "skill-remove-confirm", {
            // Closes before launching, so a second tap cannot fire another removal.
            onDismiss()
            scope.launch { model.remove(skill.id) }
        }, true, IconName.TRASH),
        cancel = DialogAction(
text(StringKeys.commonCancel), "skill-remove-cancel", onDismiss),
    )
}
