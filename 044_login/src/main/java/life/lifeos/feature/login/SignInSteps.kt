/*
 * Renders the sign-in step from a LoginState snapshot and forwards user actions to LoginModel.
 * SignInStepView lays out the method switch, the code and password fields, where the error goes,
 * the submit button and, only while awaiting a code, ResendLine. Suspending model calls (submit,
 * resend) run on coroutine scopes tied to the composition, so they are cancelled if the view
 * leaves it. The resend line reads its seconds from the model's countdown flow, not from
 * LoginState.
 */
package life.lifeos.feature.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.AuthMethods
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SegmentedControl
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.TabItem
import life.lifeos.core.designsystem.TextFieldKind
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.login.rules.SignInMethod

// ---------------------------------------------------------------------------
// The sign-in steps. Each exposes only what the offered auth methods allow: the method switch
// appears only when both password and email code are offered. The narrow error line sits under
// the active field; otherwise the step-wide failure is shown above the submit.
// ---------------------------------------------------------------------------

/** The sign-in step body: method switch, code/password entry, error display, submit and resend. */
@Composable
internal fun SignInStepView(model: LoginModel, state: LoginState, methods: AuthMethods) {
    val scope = rememberCoroutineScope()
    // One lambda serves as the code field's completion callback, the password Go key action and
    // the submit button, so all three start the same model.submit launch.
    val submit: () -> Unit = { scope.launch { model.submit() } }

    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step5)) {
        // Method switch: only when password and email code are both offered, never for a new account.
        if (methods.passwordOffered && methods.email && !state.progress.newAccount) {
            // Taps are ignored while state.busy, so the chosen method cannot change during a
            // request.
            SegmentedControl(
                items = listOf(
                    TabItem(SignInMethod.Password, text(StringKeys.authLoginByPassword), "password"),
                    TabItem(SignInMethod.Code, text(StringKeys.authLoginByCode), "code"),
                ),
                selection = state.progress.method,
                onSelect = { chosen -> if (!state.busy) model.choose(chosen) },
                testId = "login-method",
            )
        }

        val error = state.errorText
        // The error goes to a field only when a field is visible to hold it. For example, with
        // method Code and no code requested yet, neither field is shown, narrowError is null and
        // the error falls through to LoginError below. If awaitingCode and the Password method
        // both hold, both fields receive it.
        val narrowError = if (state.progress.awaitingCode || state.progress.method == SignInMethod.Password) {
            error
        } else {
            null
        }

        // Code entry, first in the code step.
        if (state.progress.awaitingCode) {
            // The shared submit lambda is passed as the completion callback, and edits go straight
            // to model.updateCode.
            CodeEntryField(
                CodeInput(
                    code = state.code,
                    testId = "login-code",
                    onChange = model::updateCode,
                    complete = submit,
                    error = narrowError,
                ),
            )
        }

        // Password entry.
        if (state.progress.method == SignInMethod.Password) {
            LabeledField(label = text(StringKeys.authPasswordLabel)) {
                // The field is masked, autocorrect is off and the IME Go action calls the same
                // submit as the button.
                LifeOSTextField(
                    placeholder = text(StringKeys.authPasswordPlaceholder),
                    text = state.password,
                    onTextChange = model::updatePassword,
                    testId = "login-password",
                    kind = TextFieldKind.Outlined,
                    secure = true,
                    error = narrowError,
                    keyboardOptions = KeyboardOptions(
                        autoCorrectEnabled = false,
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Go,
                    ),
                    keyboardActions = KeyboardActions(onGo = { submit() }),
                    accessories = LoginAccessories.password,
                )
            }
        }

        // A non-null narrowError skips this, so state.errorText is not also shown as a step-wide
        // failure. LoginError gets the whole state and chooses what to display itself.
        if (narrowError == null) {
            // Step-wide failures when no field shows the error.
            LoginError(state)
        }

        SubmitButton(state, submit)
        // The resend line exists only in the code step and sits below the submit button.
        if (state.progress.awaitingCode) ResendLine(model, state)
    }
}

/** The step's submit button (access or code step). */
@Composable
private fun SubmitButton(state: LoginState, submit: () -> Unit) {
    // The label follows the step through progress.submitKey. The button is enabled unless
    // submitBlocked, while busy is passed separately.
    LifeOSButton(
        title = text(state.progress.submitKey),
        testId = "login-submit",
        onClick = submit,
        busy = state.busy,
        fullWidth = true,
        enabled = state.submitBlocked.not(),
    )
}

/**
 * The code step's resend line: while the cooldown runs, the remaining seconds (and any resend
 * refusal); afterwards the resend action.
 */
@Composable
private fun ResendLine(model: LoginModel, state: LoginState) {
    val scope = rememberCoroutineScope()
    // Each countdown tick recomposes this line. collectAsStateWithLifecycle pauses collection
    // while the lifecycle is below STARTED.
    val seconds by model.countdown.seconds.collectAsStateWithLifecycle()
    // Any positive value shows the wait text, for example 30 gives "count" = 30. At 0 the resend
    // action appears instead.
    if (seconds > 0) {
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
            // A resend refusal shows only during the cooldown, above the remaining seconds.
            state.resendRefused?.let { refusal ->
                StatusLine(
                    text = refusal,
                    modifier = Modifier.testTag("login-code-refused"),
                )
            }
            LifeOSText(
                text = text(
                    StringKeys.authOtpResendIn,
                    mapOf("count" to seconds),
                ),
                style = TextStyle.BodyXl,
                modifier = Modifier.testTag("login-code-wait"),
                color = Palette.inkSecondary,
            )
        }
    } else {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LifeOSText(
                text = text(StringKeys.authOtpResendQuestion),
                style = TextStyle.BodyXl,
                color = Palette.inkSecondary,
            )
            // This launches model.resend on this function's own scope and is disabled while busy,
            // so a resend cannot overlap another request.
            LifeOSButton(
                title = text(StringKeys.authOtpResend),
                testId = "login-code-resend",
                onClick = { scope.launch { model.resend() } },
                kind = ButtonKind.Text,
                size = ButtonSize.Compact,
                enabled = state.busy.not(),
            )
        }
    }
}
