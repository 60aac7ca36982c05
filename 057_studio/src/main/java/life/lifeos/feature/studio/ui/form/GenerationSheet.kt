/*
 * Renders the studio launch form in two hosts: a modal sheet and a pushed pane with its own screen
 * bar. Both hosts collect LaunchForm's state flow in a lifecycle-aware way and share the same
 * scrolling body and submit footer. Each host watches the accepted flag and leaves through its own
 * callback once that flag turns true. Each host also refuses to be dismissed or go back while a
 * launch is busy. The title comes from the draft's media kind and is used for both the header and
 * the submit button.
 */
package life.lifeos.feature.studio.ui.form

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.MediaKind
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.SheetPresentation
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SheetFooter
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.SheetScreenBar
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.gutter
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalScreenChrome
import life.lifeos.core.featurekit.LocalSheetClose
import life.lifeos.core.featurekit.connection.OfflineHint
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.studio.model.LaunchForm
import life.lifeos.feature.studio.model.QuickAction

/**
 * The launch form as a modal sheet. It dismisses itself once the launch
 * is accepted and can't be dismissed while a launch is in flight.
 */
@Composable
fun GenerationSheet(
    form: LaunchForm,
    onDismiss: () -> Unit,
) {
    val state by form.state.collectAsStateWithLifecycle()
    // Keyed on accepted, so the effect runs again whenever the flag changes, and it calls
    // onDismiss only when the flag is true. If the form is already accepted on first composition,
    // the sheet dismisses at once.
    LaunchedEffect(state.accepted) {
        if (state.accepted) onDismiss()
    }
    val title = formTitle(state)
    LifeOSSheet(
        onDismiss = onDismiss,
        style = SheetStyle(presentation = SheetPresentation.Screen),
        head = SheetHead(title = title, closeTestId = "studio-form-close"),
        dismissible = !state.busy,
    ) {
        GenerationBody(form, state)
        GenerationSubmit(form, state, title)
    }
}

/**
 * The launch form as a pushed pane with its own screen bar. It navigates
 * back once the launch is accepted.
 */
@Composable
fun GenerationPane(
    form: LaunchForm,
    onBack: () -> Unit,
) {
    val state by form.state.collectAsStateWithLifecycle()
    LaunchedEffect(state.accepted) {
        if (state.accepted) onBack()
    }
    val title = formTitle(state)
    // Back is ignored while a launch is in flight.
    val back = { if (!form.state.value.busy) onBack() }
    BackHandler(onBack = back)
    // Close uses the hosting sheet's close when there is one, otherwise
    // the shell chrome's navigation.
    val close = LocalSheetClose.current ?: LocalScreenChrome.current.onNavigate
    Column(Modifier.fillMaxWidth().background(Palette.surface)) {
        SheetScreenBar(
            SheetHead(
                title = title,
                onBack = back,
                backTestId = "studio-form-back",
                closeTestId = "studio-form-close",
            ),
            close,
        )
        GenerationBody(form, state)
        GenerationSubmit(form, state, title)
    }
}

@Composable
private fun formTitle(state: LaunchForm.State): String =
    (if (state.draft.kind == MediaKind.Video) QuickAction.Video.title else QuickAction.Image.title).text()

@Composable
private fun ColumnScope.GenerationBody(
    form: LaunchForm,
    state: LaunchForm.State,
) {
    val scope = rememberCoroutineScope()
    // With weight(1f, fill = false), the body sizes to its content but never grows past the space
    // left in the parent column. Longer content scrolls instead, which keeps the submit footer
    // below it visible. When no LocalSheetKind is provided, the horizontal gutter uses
    // SheetKind.Sheet.
    Column(
        modifier =
            Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = (LocalSheetKind.current ?: SheetKind.Sheet).gutter),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        // The attempt banners receive this composable's coroutine scope, so any work they launch
        // through it is cancelled when the body leaves composition.
        AttemptBanners(state.attempts, form, scope)
        GenerationFields(form, state)
        LifeOSText(
            StringKeys.studioFormPriceHint.text(),
            style = TextStyle.CaptionRegular,
            color = Palette.inkMuted,
        )
        // The error status is drawn only while state.failure is non-null.
        state.failure?.let { InlineStatus(it, tone = InlineStatusTone.Error) }
        OfflineHint()
    }
}

@Composable
private fun GenerationSubmit(
    form: LaunchForm,
    state: LaunchForm.State,
    title: String,
) {
    // form.submit() is a suspend call, so each tap launches it in this remembered scope, which is
    // cancelled if the footer leaves composition. The button's busy display follows state.busy.
    val scope = rememberCoroutineScope()
    SheetFooter {
        LifeOSButton(
            title = title,
            onClick = { scope.launch { form.submit() } },
            modifier = Modifier.weight(1f),
            icon = IconName.PLUS,
            busy = state.busy,
            enabled = true,
            fullWidth = true,
            testId = "studio-form-submit",
        )
    }
}
