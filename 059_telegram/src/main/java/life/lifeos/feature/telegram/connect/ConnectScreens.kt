/*
 * Renders the body of the Telegram connect modal by choosing one step composable from the current
 * ConnectState stage. Each step reads the phone, busy, wait, failure and login fields from state
 * and routes its button clicks through one ConnectActions, built from the model and a composition
 * coroutine scope. The typed phone number goes straight to the model. Code and password drafts are
 * kept locally, saved per login id, and passed to the actions only on submit. Failures show as an
 * inline alert on most steps, but on the field itself in the code step.
 */
package life.lifeos.feature.telegram.connect

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import life.lifeos.core.contracts.TelegramLogin
import life.lifeos.core.contracts.TelegramLoginCodeVia
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.CodeField
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** Digit count used when the login doesn't report a code length. */
const val DEFAULT_CODE_LENGTH = 5

/**
 * In-page body of the Telegram connect modal (one composable per stage):
 * intro, phone, code, password, and the QR sign-in.
 */
@Composable
fun ConnectContent(state: ConnectState, model: ConnectModel) {
    val scope = rememberCoroutineScope()
    // Keyed on model and scope, so every click handler shares one ConnectActions until either of
    // them changes.
    val actions = remember(model, scope) { ConnectActions(model, scope) }
    // Starting is grouped with Intro, so the intro padding, gaps and step stay in place while a
    // login is being started.
    val intro = state.stage == ConnectStage.Intro || state.stage == ConnectStage.Starting

    Column(
        modifier = Modifier
            .fillMaxSize()
            // Scrolls the step content when it outgrows the modal.
            .verticalScroll(rememberScrollState())
            .padding(if (intro) StepFrame.introPadding else StepFrame.stepPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            // Capped at the small modal width minus a gap on each side.
            modifier = Modifier
                .widthIn(max = Metrics.modalWidthS - Spacing.step5 * 2)
                .fillMaxWidth(),
            // Intro and the field steps use different gaps.
            verticalArrangement = Arrangement.spacedBy(
                if (intro) StepFrame.introGap else StepFrame.stepGap,
            ),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Code, Password and Qr need a login to render. When state.login is null they show
            // nothing, and only the failure alert below can appear.
            when (state.stage) {
                ConnectStage.Intro, ConnectStage.Starting -> IntroStep(state, actions)
                ConnectStage.Phone -> PhoneStep(state, actions)
                ConnectStage.Code -> state.login?.let { CodeStep(state, it, actions) }
                ConnectStage.Password -> state.login?.let { PasswordStep(state, it, actions) }
                ConnectStage.Qr -> state.login?.let { QrStep(it, actions) }
            }
            // The code step shows its error on the field; the other non-intro
            // steps surface it as an inline alert.
            if (state.stage != ConnectStage.Intro && state.stage != ConnectStage.Starting &&
                state.stage != ConnectStage.Code
            ) {
                // The alert is drawn only when failure is non-null, below whatever the step
                // rendered.
                state.failure?.let { InlineStatus(text = it, tone = InlineStatusTone.Error) }
            }
        }
    }
}

@Composable
private fun PhoneStep(state: ConnectState, actions: ConnectActions) {
    StepTitle(
        title = text(StringKeys.telegramLoginPhoneTitle),
        lead = text(StringKeys.nativeTelegramLoginPhoneLead),
    )
    PhoneInput(
        StepInput(
            value = state.phone,
            onType = actions.model::typePhone,
            testId = "telegram-login-phone",
        ),
    )
    // The primary action comes first, followed by the QR alternative and cancel, all at full
    // width.
    StepButtons {
        LifeOSButton(
            title = text(StringKeys.telegramLoginSendCode),
            testId = "telegram-login-send-code",
            onClick = { actions.run { submitPhone() } },
            busy = state.busy,
            enabled = state.phone.isNotBlank() && state.wait == null,
            fullWidth = true,
        )
        LifeOSButton(
            title = text(StringKeys.telegramConnectByQr),
            testId = "telegram-connect-qr",
            onClick = { actions.run { startQr() } },
            kind = ButtonKind.Text,
            fullWidth = true,
        )
        CancelLogin(busy = state.busy, actions = actions)
    }
}

@Composable
private fun CodeStep(state: ConnectState, login: TelegramLogin, actions: ConnectActions) {
    // Digit count reported for the code, or the default when none is given.
    val length = login.code?.length?.toInt() ?: DEFAULT_CODE_LENGTH
    // Keyed on login.id, so a new login attempt starts from an empty draft. Within the same login,
    // the draft survives recreation.
    var code by rememberSaveable(login.id) { mutableStateOf("") }
    StepTitle(
        title = text(StringKeys.telegramLoginCodeTitle),
        lead = text(StringKeys.nativeTelegramLoginCodeLead, mapOf("count" to length)),
    )
    // The delivery channel is shown as the field's hint while there's no failure.
    val via = text(viaKey(login.code?.via))
    LabeledField(
        label = text(StringKeys.telegramLoginCodeLabel),
        modifier = Modifier.fillMaxWidth(),
        hint = if (state.failure == null) via else null,
    ) {
        CodeField(
            code = code,
            length = length,
            onCodeChange = { code = it },
            testId = "telegram-login-code",
            enabled = !state.busy,
            error = state.failure,
        )
    }
    StepButtons {
        LifeOSButton(
            title = text(StringKeys.telegramLoginSignIn),
            testId = "telegram-login-code-submit",
            onClick = { actions.run { submitCode(code) } },
            busy = state.busy,
            enabled = code.length == length && state.wait == null,
            fullWidth = true,
        )
        LifeOSButton(
            title = text(StringKeys.telegramLoginBack),
            testId = "telegram-login-back",
            onClick = { actions.run { codeStepBack() } },
            kind = ButtonKind.Text,
            fullWidth = true,
        )
    }
}

@Composable
private fun PasswordStep(state: ConnectState, login: TelegramLogin, actions: ConnectActions) {
    // Reset per login.id in the same way as the code draft, so a password typed for one login
    // isn't carried into the next.
    var password by rememberSaveable(login.id) { mutableStateOf("") }
    PasswordTitle()
    // The account's password hint is shown with the field.
    PasswordInput(
        StepInput(
            value = password,
            onType = { password = it },
            testId = "telegram-login-password",
        ),
        hint = login.passwordHint,
    )
    StepButtons {
        LifeOSButton(
            title = text(StringKeys.telegramLoginSignIn),
            testId = "telegram-login-password-submit",
            onClick = { actions.run { submitPassword(password) } },
            busy = state.busy,
            enabled = password.isNotEmpty() && state.wait == null,
            fullWidth = true,
        )
        LifeOSButton(
            title = text(StringKeys.telegramLoginBack),
            testId = "telegram-login-back",
            onClick = { actions.run { passwordStepBack() } },
            kind = ButtonKind.Text,
            fullWidth = true,
        )
    }
}

/**
 * Maps a delivery channel to its hint string key. Null, Other and any Unknown value all share the
 * generic key, so every channel resolves to some text.
 */
fun viaKey(via: TelegramLoginCodeVia?) = when (via) {
    null, TelegramLoginCodeVia.Other, is TelegramLoginCodeVia.Unknown -> StringKeys.telegramLoginCodeViaOther
    TelegramLoginCodeVia.App -> StringKeys.telegramLoginCodeViaApp
    TelegramLoginCodeVia.Sms -> StringKeys.telegramLoginCodeViaSms
    TelegramLoginCodeVia.Call -> StringKeys.telegramLoginCodeViaCall
    TelegramLoginCodeVia.Email -> StringKeys.telegramLoginCodeViaEmail
}

/** Text-style cancel for the login flow; disabled while busy. */
@Composable
fun CancelLogin(busy: Boolean, actions: ConnectActions) {
    // Uses the busy flag passed in, so the caller decides when cancelling is blocked.
    LifeOSButton(
        title = text(StringKeys.commonCancel),
        testId = "telegram-login-cancel",
        onClick = { actions.run { cancelLogin() } },
        kind = ButtonKind.Text,
        fullWidth = true,
        enabled = !busy,
    )
}
