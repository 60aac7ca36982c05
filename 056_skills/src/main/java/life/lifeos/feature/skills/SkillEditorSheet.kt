/*
 * Renders an editor for one skill's text, driven by a SkillEditorModel state flow. SkillEditor
 * collects that state, calls show once per model and wraps change, save and recovery in a
 * callbacks object whose coroutines run on a remembered composition scope. SkillEditorSheet shows
 * a page on non-regular widths and a sheet otherwise. Inside the sheet, the loading row, failure
 * banner, text field, read-only notice and footer buttons are each switched on by state flags. The
 * sheet closes itself once state.saved turns true.
 */
package life.lifeos.feature.skills

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SheetFooter
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.gutter
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

/**
 * Skill editor entry point: loads one skill into text, saves it, and offers retry, reopen or a
 * saved-check when a save fails. Compact windows show it as a page instead of a sheet.
 */
@Composable
public fun SkillEditor(
    model: SkillEditorModel,
    onDismiss: () -> Unit,
) {
    // Collection pauses while the lifecycle is below started, so the UI only observes state while
    // visible.
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Keyed on the model, so show runs once per model instance and runs again only if a different
    // model is passed in.
    LaunchedEffect(model) { model.show() }
    // Remembered so recompositions reuse the same callbacks object until the model, onDismiss or
    // scope changes. Saves and recoveries run on the composition scope, so they are cancelled if
    // SkillEditor leaves composition.
    val callbacks = remember(model, onDismiss, scope) {
        SkillEditorCallbacks(
            change = model::change,
            save = { scope.launch { model.save() } },
            recover = { recovery ->
                scope.launch {
                    // The Catalog recovery dismisses the editor; the other recoveries keep it open.
                    SkillEditorRecoveryAction(recovery, model, onDismiss)()
                }
            },
        )
    }
    // Every dismissal tells the model first via dismissed and then calls the caller's onDismiss,
    // whether a page or a sheet is shown.
    SkillEditorSheet(state, callbacks, { model.dismissed(); onDismiss() })
}

@Composable
public fun SkillEditorSheet(
    state: SkillEditorModel.State,
    callbacks: SkillEditorCallbacks,
    onDismiss: () -> Unit,
) {
    // The early return keeps compact widths from also building the sheet below.
    if (!LocalWindowWidthClass.current.isRegular) {
        SkillEditorPage(state, callbacks, onDismiss)
        return
    }
    // While a save is sending, the sheet cannot be dismissed and the back action is withheld.
    LifeOSSheet(
        onDismiss = onDismiss,
        style = SheetStyle(width = ModalWidth.L),
        head = SheetHead(
            title = text(StringKeys.messengerSkillsEditorTitle),
            subtitle = state.detail?.skill?.name,
            onBack = onDismiss.takeIf { LocalWindowWidthClass.current.isRegular && !state.sending },
            backTestId = "skill-editor-back",
            closeTestId = "skill-editor-close",
        ),
        dismissible = !state.sending,
    ) { control ->
        // Close the sheet once the save outcome is known to be saved.
        LaunchedEffect(state.saved) { if (state.saved == true) control.close() }

        // Falls back to the plain sheet kind when no kind is provided, which sets the horizontal
        // gutter.
        val sheetKind = LocalSheetKind.current ?: SheetKind.Sheet
        // weight with fill = false lets the column size to its content but no larger than the
        // space left, scrolling beyond that so the footer stays visible.
        Column(
            Modifier.weight(1f, fill = false)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = sheetKind.gutter),
            verticalArrangement = Arrangement.spacedBy(Spacing.step4),
            horizontalAlignment = Alignment.Start,
        ) {
            if (state.loading) SkillEditorLoading()
            // The banner sits above the field when a reopen is needed and below the notice
            // otherwise. The two conditions exclude each other, so it appears at most once.
            if (state.needsReopen) SkillEditorFailure(state, callbacks)
            // The field needs both a finished load and loaded detail; a failed load with no detail
            // shows no field.
            if (!state.loading && state.detail != null) SkillEditorField(state, callbacks)
            SkillReadOnlyNotice(state, callbacks)
            if (!state.needsReopen) SkillEditorFailure(state, callbacks)
        }
        SkillEditorFooter(state, callbacks)
    }
}

@Composable
public fun SkillEditorLoading() {
    Row(
        Modifier.fillMaxWidth()
            .padding(vertical = Spacing.step5)
            .testTag("skill-edit-loading")
            .semantics { liveRegion = LiveRegionMode.Polite },
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Spinner()
        LifeOSText(text(StringKeys.messengerSkillsEditorLoading), style = TextStyle.Body, color = Palette.inkMuted)
    }
}

@Composable
public fun SkillEditorField(
    state: SkillEditorModel.State,
    callbacks: SkillEditorCallbacks,
) {
    val label = text(StringKeys.messengerSkillsEditorContent)
    val hint = text(StringKeys.messengerSkillsEditorHint)
    // The hint is dropped in view-only mode, where the text cannot be changed.
    LabeledField(label = label, hint = hint.takeIf { !state.viewOnly }) {
        // For a view-only state that is not sending and not unconfirmed, with editable false,
        // enabled is true and readOnly is true. The text stays reachable and selectable but cannot
        // be changed.
        LifeOSTextField(
            placeholder = "",
            text = state.content,
            onTextChange = callbacks.change,
            testId = "skill-edit-content",
            modifier = Modifier.fillMaxWidth().semantics { contentDescription = label },
            lines = 3..12,
            enabled = state.editable || (state.viewOnly && !state.sending && !state.unconfirmed),
            readOnly = !state.editable,
        )
    }
}

@Composable
public fun SkillEditorFailure(
    state: SkillEditorModel.State,
    callbacks: SkillEditorCallbacks,
) {
    // Without a failure, nothing is drawn.
    val failure = state.failure ?: return
    // Order sets priority: check beats reopen beats retry. An unconfirmed save with a receipt and
    // canRetry gets a Check action here, while its retry moves to the footer.
    val recovery = when {
        state.unconfirmed && state.receiptAvailable ->
            SkillEditorRecovery.Check to StringKeys.nativeSkillsEditorCheckSaved
        state.needsReopen -> SkillEditorRecovery.Reopen to StringKeys.nativeSkillsEditorReopen
        state.canRetry -> SkillEditorRecovery.Retry to StringKeys.commonRetry
        else -> null
    }
    // Unconfirmed saves with no code or the uncertain-outcome code get the generic unconfirmed
    // text. Every other failure is localized from the failure itself.
    val message = if (state.unconfirmed && (failure.code == null || failure.code == "runtime_outcome_uncertain")) {
        text(StringKeys.conversationCommandExecutionUnconfirmed)
    } else {
        LocalLocalizer.current.message(failure)
    }
    // Reopen also switches the tone from error to warning.
    Banner(
        text = message,
        testId = "skill-edit-error",
        tone = if (state.needsReopen) BannerTone.Warning else BannerTone.Error,
        action = recovery?.let { action ->
            BannerAction(
                text(action.second),
                "skill-edit-${action.first.name.lowercase()}",
            ) { callbacks.recover(action.first) }
        },
    )
}

@Composable
private fun ColumnScope.SkillEditorFooter(
    state: SkillEditorModel.State,
    callbacks: SkillEditorCallbacks,
) {
    // This extra retry button appears above the save button only when the outcome is unconfirmed
    // and a retry is allowed.
    if (state.unconfirmed && state.canRetry) {
        SheetFooter {
            LifeOSButton(
                title = text(StringKeys.commonRetry),
                testId = "skill-edit-retry",
                onClick = { callbacks.recover(SkillEditorRecovery.Retry) },
                modifier = Modifier.weight(1f),
                kind = ButtonKind.Secondary,
                fullWidth = true,
            )
        }
    }
    SheetFooter {
        // Shows busy while sending; whether it can be pressed follows canSave from the model
        // state.
        LifeOSButton(
            title = text(StringKeys.messengerSkillsEditorSave),
            testId = "skill-edit-save",
            onClick = callbacks.save,
            modifier = Modifier.weight(1f),
            busy = state.sending,
            fullWidth = true,
            enabled = state.canSave,
        )
    }
}
