/*
 * Renders a ready card's setting lines and manages one pending confirmation. The owner builds
 * specs from the card and the workbench values. Each spec is shown through one SettingLineBinding
 * along with the spec before it. A line's action goes through showConfirm, which either runs it at
 * once or stores it in asking, and that state drives the ConfirmDialog.
 */
package life.lifeos.feature.settingartifact

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue

import kotlinx.coroutines.launch

import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.SettingButtonLead
import life.lifeos.core.featurekit.settings.SettingButtonKind
import life.lifeos.core.featurekit.settings.SettingConfirm
import life.lifeos.core.featurekit.settings.SettingLineSpec

/**
 * A ready setting card's lines, plus the confirm dialog a line may ask for
 * before its action runs.
 */
@Composable
public fun SettingLines(phase: SettingPhase.Ready, model: SettingCardModel) {
    val workbench = phase.face
    val target = phase.card.target
    // A new empty map is made whenever the target or the workbench edits change, so typed drafts
    // are dropped at that point.
    val drafts = remember(target, workbench.edits) { mutableStateMapOf<String, String>() }
    // Holds at most one question, so a later request replaces any that is still pending.
    var asking by remember { mutableStateOf<Asking?>(null) }
    val scope = rememberCoroutineScope()
    // Remembered against the scope so every recomposition hands the binding the same lambda while
    // the scope lasts.
    val showConfirm: (SettingConfirm, String, () -> Unit) -> Unit = remember(scope) {
        { confirm, tag, perform ->
            scope.launch {
                val fresh = confirm.fresh
                // A fresh text that comes back empty means no confirmation is needed.
                val text = if (fresh != null) fresh() ?: run {
                    perform()
                    return@launch
                } else {
                    confirm.text
                }
                // Setting this state recomposes the function and brings up the dialog below.
                asking = Asking(confirm, text, tag, perform)
            }
            // Makes the lambda return Unit rather than the Job that launch returns.
            Unit
        }
    }
    val line = SettingLineBinding(phase, model, drafts, showConfirm)
    val specs = phase.owner.lines(phase.card, workbench.values)
    // The first spec gets null as its predecessor, because getOrNull(-1) returns null.
    specs.forEachIndexed { index, spec ->
        line.Show(spec, specs.getOrNull(index - 1))
    }
    // Both actions clear the question, and confirm does so before running the action.
    asking?.let { question ->
        ConfirmDialog(
            question.text,
            DialogAction(question.confirm.confirm, "${question.tag}-confirm", { asking = null; question.perform() }, question.confirm.destructive),
            DialogAction(question.confirm.cancel, "${question.tag}-cancel", { asking = null }),
        )
    }
}

/** Whether the spec is a line rather than a button (submit or action). */
internal fun SettingLineSpec.isLine(): Boolean = this !is SettingLineSpec.Submit && this !is SettingLineSpec.Action

/**
 * For example, a button after a Field gets the Field lead, one after a Submit or Action gets
 * Button, one after any other spec gets Line, and the first gets None.
 */
internal fun leadAfter(previous: SettingLineSpec?): SettingButtonLead = when (previous) {
    null -> SettingButtonLead.None
    is SettingLineSpec.Field -> SettingButtonLead.Field
    is SettingLineSpec.Submit, is SettingLineSpec.Action -> SettingButtonLead.Button
    else -> SettingButtonLead.Line
}

internal val SettingButtonKind.button: ButtonKind
    get() = when (this) {
        SettingButtonKind.Primary -> ButtonKind.Primary
        SettingButtonKind.Secondary -> ButtonKind.Secondary
        SettingButtonKind.Danger -> ButtonKind.Danger
    }
