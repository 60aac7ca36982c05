/*
 * Builds the mail composer screen. A MailComposeModel is remembered per route, and its state
 * drives the stateless ComposeContent layout, which reports edits and send requests back through
 * ComposeActions. Dictation runs in its own controller. Its recognised text goes to the model
 * along with the selection held in a shared FieldCursor, and the same cursor is handed to the body
 * editor. When the model's phase becomes Sent, the screen shows a toast and navigates back. Field
 * problems and server refusals are rendered inline beneath the form.
 */
package life.lifeos.feature.mail.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.designsystem.FieldCursor
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSTextEditor
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.device.rememberMicrophoneAccess
import life.lifeos.core.featurekit.message
import life.lifeos.core.navigation.MailComposeRoute
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.mail.MailServices

@Composable
fun MailComposeScreen(
    services: MailServices,
    route: MailComposeRoute,
    from: String?,
) {
    // Keyed on services and route, so a new route starts a fresh model and form, while
    // recompositions keep the same one.
    val model = remember(services, route) { MailComposeModel(services, route) }
    val state by model.state.collectAsStateWithLifecycle()
    // Sends are launched in this composition-bound scope, so leaving the screen cancels a send
    // still in progress.
    val scope = rememberCoroutineScope()
    val dictation = rememberDictationView(services, model)
    val localizer = LocalLocalizer.current

    // Once sent, confirm with a toast and leave the screen.
    val sent = state.phase as? ComposePhase.Sent
    // The key is the Sent value itself, so the toast and back navigation run once when the phase
    // turns Sent; for every other phase the effect returns at once.
    LaunchedEffect(sent) {
        if (sent == null) return@LaunchedEffect
        services.toasts.show(localizer.text(StringKeys.mailComposeSent))
        // Navigator is nullable; without one the toast still shows but the screen stays.
        services.navigator?.back()
    }

    ComposeContent(
        state = state,
        from = from,
        actions = ComposeActions(edit = model::edit, send = { scope.launch { model.send() } }),
        dictation = dictation,
    )
}

@Composable
private fun rememberDictationView(services: MailServices, model: MailComposeModel): DictationView {
    // Remembered once and shared. The dictation callback reads its selection before inserting
    // text, and the body editor receives it through DictationView.
    val cursor = remember { FieldCursor() }
    val scope = rememberCoroutineScope()
    // Rebuilt only when the model changes. Dictated text goes to model.dictate with the current
    // selection, and a non-null result is placed as the new cursor position.
    val dictation = remember(model) {
        MailDictation(
            services.dictation(scope),
            services,
            { dictated -> model.dictate(dictated, cursor.selection)?.let(cursor::place) },
        )
    }
    val state by dictation.state.collectAsStateWithLifecycle()
    val meter by dictation.recorder.meter.collectAsStateWithLifecycle()
    // A refused permission request is reported to the dictation controller so it can reflect that.
    val microphone = rememberMicrophoneAccess(onRefused = dictation::refuseMicrophone)

    // Runs once per dictation instance when it enters composition.
    LaunchedEffect(dictation) { dictation.check() }
    // Disposal, whether from leaving the screen or from a new model, cancels any dictation still
    // running.
    DisposableEffect(dictation) { onDispose { dictation.cancel() } }

    return DictationView(
        state = state,
        elapsedSeconds = meter.elapsed,
        cursor = cursor,
        onTap = {
            when {
                // A tap toggles recording. While recording it finishes. Otherwise, without
                // permission, it only requests access, so recording starts on a later tap once
                // access is granted.
                state.phase == DictationPhase.Recording -> dictation.finish()
                !microphone.granted() -> microphone.request()
                else -> dictation.start()
            }
        },
    )
}

/**
 * The composer layout, driven only by its state and actions.
 */
@Composable
internal fun ComposeContent(
    state: ComposeState,
    from: String?,
    actions: ComposeActions,
    dictation: DictationView? = null,
) {
    val localizer = LocalLocalizer.current
    // Drives the disabled dictation row, the button's busy state and its label.
    val sending = state.phase == ComposePhase.Sending

    // imePadding lifts the whole column above the on-screen keyboard.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(Palette.canvas)
                .imePadding(),
    ) {
        ScreenHeader(
            title = text(StringKeys.mailComposeTitle),
            // The sender address is shown only when one is given.
            subtitle = from?.let { text(StringKeys.mailComposeFrom, mapOf("address" to it)) },
        )

        // weight(1f) gives this scrolling column the height left below the header, so long bodies
        // and error lines scroll instead of overflowing.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        ) {
            // The cursor is null when no dictation view is given, so the editor then gets none.
            ComposeFields(
                state = state,
                localizer = localizer,
                edit = actions.edit,
                cursor = dictation?.cursor,
            )

            // Dictation sits within the scroll, below the fields it writes into.
            dictation?.let { DictationRow(it, enabled = !sending) }

            ComposeStatus(state, localizer)

            // While sending, the label switches to the sending text and the button shows busy;
            // onClick stays wired to actions.send.
            LifeOSButton(
                text(if (sending) StringKeys.mailComposeSending else StringKeys.mailComposeSend),
                testId = "mail-compose-send",
                onClick = actions.send,
                busy = sending,
                fullWidth = true,
            )
        }
    }
}

/** The body editor's height range: room for a letter, not two lines. */
private val EDITOR_LINES = 6..14

@Composable
private fun ComposeFields(
    state: ComposeState,
    localizer: Localizer,
    edit: (ComposeForm) -> Unit,
    cursor: FieldCursor?,
) {
    val form = state.form
    // Same test as in ComposeContent: every field is locked only during the Sending phase.
    val enabled = state.phase != ComposePhase.Sending
    // One email keyboard configuration is shared by To and Cc.
    val email = KeyboardOptions(keyboardType = KeyboardType.Email)

    // Only the recipient field carries a hint.
    LabeledField(label = text(StringKeys.mailComposeTo), hint = text(StringKeys.mailComposeToHint)) {
        // The error is null whenever state.problems is null or has no recipient problem, so the
        // field then shows none.
        LifeOSTextField(
            placeholder = text(StringKeys.mailComposeTo),
            text = form.to,
            onTextChange = { edit(form.copy(to = it)) },
            testId = "mail-compose-to",
            error = state.problems?.to?.text(localizer),
            keyboardOptions = email,
            enabled = enabled,
        )
    }

    LabeledField(label = text(StringKeys.mailComposeCc)) {
        LifeOSTextField(
            placeholder = text(StringKeys.mailComposeCc),
            text = form.cc,
            onTextChange = { edit(form.copy(cc = it)) },
            testId = "mail-compose-cc",
            error = state.problems?.cc?.text(localizer),
            keyboardOptions = email,
            enabled = enabled,
        )
    }

    LabeledField(label = text(StringKeys.mailComposeSubject)) {
        LifeOSTextField(
            placeholder = text(StringKeys.mailComposeSubject),
            text = form.subject,
            onTextChange = { edit(form.copy(subject = it)) },
            testId = "mail-compose-subject",
            enabled = enabled,
        )
    }

    LabeledField(label = text(StringKeys.mailComposeText)) {
        // Only the body editor receives the cursor, so dictated text lands at its selection.
        LifeOSTextEditor(
            placeholder = text(StringKeys.mailComposeText),
            text = form.text,
            onTextChange = { edit(form.copy(text = it)) },
            testId = "mail-compose-text",
            lines = EDITOR_LINES,
            enabled = enabled,
            cursor = cursor,
        )
    }
}

/**
 * Shows the empty-form problem, or else the server's refusal, as one inline
 * error line.
 */
@Composable
private fun ComposeStatus(state: ComposeState, localizer: Localizer) {
    val problems = state.problems
    val phase = state.phase
    // The empty-form problem wins: if the form is empty and the phase is also Refused, only the
    // empty message shows. When neither holds, the elvis return makes the composable emit nothing.
    val error =
        when {
            problems?.empty == true -> localizer.text(StringKeys.mailComposeEmpty)
            phase is ComposePhase.Refused -> localizer.message(phase.error)
            else -> null
        } ?: return

    InlineStatus(
        text = error,
        modifier = Modifier.fillMaxWidth().testTag("mail-compose-error"),
        tone = InlineStatusTone.Error,
    )
}
