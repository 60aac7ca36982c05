/*
 * Renders the sign-in screen body from a LoginModel, its LoginState and the available AuthMethods.
 * LoginStages branches on state.progress.stage: the e-mail stage gets a heading, provider buttons
 * and either EmailForm or a bare error, while every other stage hands off to SignInStepView.
 * EmailForm shows state.email, sends edits back through model.updateEmail, and runs model.submit
 * in a coroutine from either its button or the keyboard's Go key. The forgot-password button is
 * disabled while state.busy, and the submit button while state.submitBlocked. emailKeyboard
 * supplies the keyboard setup for the address field.
 */
package life.lifeos.feature.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.AuthMethods
import life.lifeos.core.contracts.PasswordPurpose
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextFieldKind
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.login.rules.SignInStage

/**
 * Email plus the current sign-in step. The heading, provider buttons and the
 * e-mail form show only on the e-mail stage; later stages show their step view.
 */
@Composable
internal fun LoginStages(model: LoginModel, state: LoginState, methods: AuthMethods) {
    // The stage is read once into progress and checked twice below, so the heading and the form
    // branch always agree within one composition.
    val progress = state.progress

    if (progress.stage == SignInStage.Email) LoginHeading()

    // Whatever composable LocalLoginNotice provides is drawn on every stage, below the heading
    // when that shows.
    LocalLoginNotice.current()

    if (progress.stage == SignInStage.Email) {
        ProviderButtons(model, state, methods)
        // With the e-mail form off, LoginError is drawn here instead; EmailForm draws its own
        // LoginError, so on this stage the error appears once either way.
        if (methods.emailForm) EmailForm(model, state)
        else LoginError(state)
    } else {
        SignInStepView(model, state, methods)
    }

    // Password reset is offered on any stage that allows it.
    if (methods.passwordOffered && progress.offersPasswordReset) {
        // The onClick lambda is remembered per model, so recomposition does not build a new
        // handler until the model changes.
        LifeOSButton(
            title = text(StringKeys.authPasswordForgot),
            testId = "login-forgot-password",
            kind = ButtonKind.Text,
            onClick = remember(model) { { model.startSetup(PasswordPurpose.Reset) } },
            fullWidth = true,
            enabled = !state.busy,
        )
    }
}

@Composable
internal fun EmailForm(model: LoginModel, state: LoginState) {

    // The scope belongs to this composable, so a submit still running is cancelled if the form
    // leaves composition.
    val scope = rememberCoroutineScope()
    // One handler for the button and the keyboard's Go action.
    val submit: () -> Unit = remember(scope, model) { { scope.launch { model.submit() } } }

    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step5),
        horizontalAlignment = Alignment.Start,
    ) {
        LabeledField(
            label = text(StringKeys.authLoginEmailLabel),
            hint = text(StringKeys.authLoginEmailHint),
        ) {
            // Each keystroke goes to model.updateEmail and the field shows state.email back, so
            // the model owns the text.
            LifeOSTextField(
                placeholder = text(StringKeys.authLoginEmailPlaceholder),
                text = state.email,
                onTextChange = model::updateEmail,
                testId = "login-email",
                kind = TextFieldKind.Outlined,
                accessories = LoginAccessories.email,
                keyboardOptions = emailKeyboard(ImeAction.Go),
                keyboardActions = KeyboardActions(onGo = { submit() }),
            )
        }

        // Errors sit between the address field and the submit button.
        LoginError(state)

        // The submit button names the current stage.
        LifeOSButton(
            title = text(state.progress.submitKey),
            testId = "login-submit",
            onClick = submit,
            fullWidth = true,
            enabled = !state.submitBlocked,
            busy = state.busy,
        )
    }
}

/**
 * The e-mail keyboard, with autocapitalize and autocorrect off.
 */
internal fun emailKeyboard(action: ImeAction): KeyboardOptions = KeyboardOptions(
    keyboardType = KeyboardType.Email,
    imeAction = action,
    capitalization = KeyboardCapitalization.None,
    autoCorrectEnabled = false,
)
