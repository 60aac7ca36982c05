/*
 * Draws the password setup screen from the model's state flow. The current step decides which
 * hint, input and links appear. A single remembered submit lambda launches model.submit in a
 * coroutine, and the submit button, the email keyboard's Go action and code completion all share
 * it. Link actions go either to the model (restart, recover) or to the host (cancel, skip). Once
 * the step is Done, the whole form is replaced by a confirmation whose only button calls
 * host.finish.
 */
package life.lifeos.feature.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.AuthHeader
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextFieldKind
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.login.rules.PasswordSetupStep

/** Renders the password setup flow; the host decides where it is shown. */
@Composable
fun PasswordSetupView(
    model: PasswordSetupModel,
    host: PasswordSetupHost,
    stepBar: Boolean = true,
) {
    val state by model.state.collectAsStateWithLifecycle()
    ErrorHaptic(state.errorText)
    HapticOnChange(Haptic.Success, state.progress.step == PasswordSetupStep.Done)
    // The early return means the form below, including its coroutine scope and remembered submit
    // lambda, is not composed at all while the step is Done.
    if (state.progress.step == PasswordSetupStep.Done) {
        PasswordSetupDone(
            notificationDelivered = state.progress.notificationDelivered,
            host = host,
        )
        return
    }
    val scope = rememberCoroutineScope()
    // Keying remember on scope and model keeps the same lambda instance across recompositions.
    // Without it, a fresh lambda each time would change the key of remember(submit) in the email
    // field's keyboard actions and rebuild that handler on every recomposition. The launch is
    // fire-and-forget, so its result reaches the screen only through the state flow.
    val submit: () -> Unit = remember(scope, model) { { scope.launch { model.submit() } } }
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step5),
        horizontalAlignment = Alignment.Start,
    ) {
        if (stepBar) {
            StepBar(
                title = text(state.progress.titleKey),
                subtitle = state.identifier,
                back = StepBack(
                    enabled = !state.busy,
                    action = remember(model, host) {
                        { if (model.back()) host.cancel() }
                    },
                ),
            )
        }
        if (state.progress.step == PasswordSetupStep.Email) {
            LifeOSText(text(state.progress.emailHintKey), style = TextStyle.BodyXl, color = Palette.inkSecondary)
        }
        // The identifier is passed as the "email" argument to the code-sent string, so this line
        // names the address the code went to, separately from the subtitle.
        if (state.progress.namesEmailInBody) {
            LifeOSText(
                text(StringKeys.nativeLoginCodeSentTo, mapOf("email" to state.identifier)),
                style = TextStyle.BodyXl,
                color = Palette.inkSecondary,
                modifier = Modifier.testTag("login-setup-code-sent"),
            )
        }
        // A null errorText hides the banner, so clearing the error in the model is what removes
        // it.
        state.errorText?.let { Banner(it, tone = BannerTone.Error, testId = "login-setup-error") }
        PasswordSetupFields(model, state, submit)
        // Enablement follows submitBlocked rather than busy, while busy is passed on separately to
        // the button.
        LifeOSButton(
            text(state.progress.submitKey),
            testId = "login-setup-submit",
            enabled = !state.submitBlocked,
            busy = state.busy,
            fullWidth = true,
            onClick = submit,
        )
        PasswordSetupLinks(model, state, host)
    }
}

@Composable
private fun PasswordSetupFields(
    model: PasswordSetupModel,
    state: PasswordSetupModel.State,
    submit: () -> Unit,
) {
    // The three checks are exclusive on a single step value, so at most one input group is shown,
    // and a step other than Email, Code or Password shows none.
    if (state.progress.step == PasswordSetupStep.Email) {
        LabeledField(text(StringKeys.authLoginEmailLabel)) {
            LifeOSTextField(
                text(StringKeys.authLoginEmailPlaceholder),
                text = state.email,
                onTextChange = remember(model) { model::updateEmail },
                testId = "login-setup-email",
                kind = TextFieldKind.Outlined,
                keyboardOptions = emailKeyboard(ImeAction.Go),
                enabled = !state.busy,
                keyboardActions = KeyboardActions(onGo = remember(submit) { { submit() } }),
            )
        }
    }
    if (state.progress.step == PasswordSetupStep.Code) {
        CodeEntryField(
            CodeInput(
                code = state.code,
                testId = "login-setup-code",
                onChange = remember(model) { model::updateCode },
                complete = submit,
            ),
        )
    }
    if (state.progress.step == PasswordSetupStep.Password) {
        NewPasswordInput(
            label = text(StringKeys.authPasswordNewLabel),
            password = state.password,
            onChange = remember(model) { model::updatePassword },
        )
    }
}

@Composable
private fun PasswordSetupLinks(
    model: PasswordSetupModel,
    state: PasswordSetupModel.State,
    host: PasswordSetupHost,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        horizontalAlignment = Alignment.Start,
    ) {
        // Requesting a new code is offered on every step after Email and calls model.restart.
        if (state.progress.step != PasswordSetupStep.Email) {
            SetupLink(
                SetupLinkSpec(
                    key = StringKeys.authPasswordRequestNewCode,
                    testId = "login-setup-new-code",
                    action = remember(model) { model::restart },
                ),
                busy = state.busy,
            )
        }
        // The reset link depends only on the recovery flag, not on the step.
        if (state.progress.recovery) {
            SetupLink(
                SetupLinkSpec(
                    key = StringKeys.authPasswordResetTitle,
                    testId = "login-setup-reset",
                    action = remember(model) { model::recover },
                ),
                busy = state.busy,
            )
        }
        // Back to login is shown only when the host reports it is embedded in login, and it reuses
        // host.cancel, the same call the step bar's back uses when the model gives up.
        if (host.insideLogin) {
            SetupLink(
                SetupLinkSpec(
                    key = StringKeys.authPasswordBackToLogin,
                    testId = "login-setup-back",
                    action = remember(host) { host::cancel },
                ),
                busy = state.busy,
            )
        }
        // Skip belongs to the host, not the model, so leaving the flow this way bypasses submit
        // entirely.
        if (state.progress.offersSkip) {
            // The optional note sits directly above the skip action.
            LifeOSText(text(StringKeys.authPasswordOptional), style = TextStyle.Label, color = Palette.inkMuted)
            SetupLink(
                SetupLinkSpec(
                    key = StringKeys.authPasswordSkip,
                    testId = "password-setup-skip",
                    action = remember(host) { host::skip },
                ),
                busy = state.busy,
            )
        }
    }
}

@Composable
private fun SetupLink(
    link: SetupLinkSpec,
    busy: Boolean,
) {
    // Every link is a full-width text button that is disabled while a request is busy, so no
    // second action can start during a pending submit.
    LifeOSButton(
        text(link.key),
        testId = link.testId,
        kind = ButtonKind.Text,
        enabled = !busy,
        fullWidth = true,
        onClick = link.action,
    )
}

@Composable
private fun PasswordSetupDone(
    notificationDelivered: Boolean,
    host: PasswordSetupHost,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step5),
        horizontalAlignment = Alignment.Start,
    ) {
        AuthHeader(
            text(StringKeys.authPasswordSavedTitle),
            Modifier.testTag("login-setup-done"),
            text(StringKeys.authPasswordSavedHint),
        )
        // When the model reports that the notification was not delivered, a warning is added under
        // the saved header; the password is still shown as saved.
        if (!notificationDelivered) {
            Banner(
                text(StringKeys.authPasswordNotificationMissing),
                tone = BannerTone.Warning,
                testId = "login-setup-notification-missing",
            )
        }
        // This button takes no busy state because Done is reached only after submission has
        // finished.
        LifeOSButton(
            text(StringKeys.authPasswordGoToLogin),
            testId = "login-setup-login",
            fullWidth = true,
            onClick = remember(host) { host::finish },
        )
    }
}
