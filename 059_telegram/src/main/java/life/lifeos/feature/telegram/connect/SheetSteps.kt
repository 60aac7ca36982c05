/*
 * Renders the phone, code and password steps of a Telegram sign-in sheet from a PhoneSheetState,
 * sending user input to SheetActions. Each step is a header, an input and one or two buttons.
 * Keystrokes go straight to actions.model, while submit, back and resend go through actions.run.
 * Every step gets its error text from sheetFailureText, and that result also controls the code
 * step's layout. On the code step, a resend line is shown below the field, driven by
 * state.resendIn.
 */
package life.lifeos.feature.telegram.connect

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.CodeField
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.buttonPaddingX
import life.lifeos.core.designsystem.text
import life.lifeos.core.format.DurationFormat
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.telegramText

@Composable
internal fun SheetPhoneStep(state: PhoneSheetState, actions: SheetActions) {
    SheetHeader(
        title = text(StringKeys.nativeTelegramLoginTitle),
        lead = text(StringKeys.nativeTelegramLoginPhonePrompt),
    )
    // The input takes its value and error from state, and each keystroke is passed to
    // actions.model.typePhone by a bound reference, so typing does not go through actions.run.
    SheetPhoneInput(
        StepInput(
            value = state.phone,
            onType = actions.model::typePhone,
            testId = "telegram-login-phone-input",
            error = failureText(state),
        ),
    )
    // Enabled when a code can be requested or while busy is true, so a request in flight keeps the
    // button enabled and busy is passed alongside it.
    LifeOSButton(
        title = text(StringKeys.telegramLoginSendCode),
        testId = "telegram-login-phone-submit",
        busy = state.busy,
        fullWidth = true,
        enabled = state.canRequestCode || state.busy,
        onClick = { actions.run { requestCode() } },
    )
}

@Composable
internal fun SheetCodeStep(state: PhoneSheetState, actions: SheetActions) {
    // Five digits unless the login states the code length.
    val length = state.login?.code?.length?.toInt() ?: 5
    val failure = failureText(state)
    SheetHeader(
        title = text(StringKeys.telegramLoginCodeTitle),
        lead = text(StringKeys.nativeTelegramLoginCodeSent, mapOf("phone" to state.phone.trim())),
    )
    // Narrower gap once the resend action is shown and there is no error.
    val footerGap = if (failure == null && state.resendIn == 0) {
        // Used only when resendIn is exactly 0. A null resendIn is not equal to 0, so with no
        // countdown data the wider StepFrame.stepGap applies even when there is no error.
        Spacing.step2
    } else {
        StepFrame.stepGap
    }
    // The outer column puts footerGap between the field group and the buttons. The inner column
    // keeps the field and the resend line step2 apart.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(footerGap),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        ) {
            LabeledField(
                label = text(StringKeys.telegramLoginCodeLabel),
                modifier = Modifier.fillMaxWidth(),
            ) {
                CodeField(
                    code = state.code,
                    length = length,
                    onCodeChange = { actions.run { enterCode(it) } },
                    testId = "telegram-login-code-input",
                    error = failure,
                )
            }
            // The resend line is hidden while an error is shown.
            if (failure == null) {
                ResendLine(state, actions)
            }
        }
        // No enabled argument is passed to the back button here, so it uses SheetButton's default,
        // unlike the password step.
        SheetButtons(
            back = SheetButton(text(StringKeys.telegramLoginBack), "telegram-login-cancel", { actions.run { back() } }),
            main = SheetButton(
                title = text(StringKeys.nativeTelegramLoginConfirm),
                testId = "telegram-login-code-submit",
                onClick = { actions.run { confirm() } },
                enabled = state.canConfirm || state.busy,
                busy = state.busy,
            ),
        )
    }
}

@Composable
internal fun SheetPasswordStep(state: PhoneSheetState, actions: SheetActions) {
    SheetHeader(
        title = text(StringKeys.telegramLoginPasswordTitle),
        lead = text(StringKeys.nativeTelegramLoginPasswordLead),
    )
    SheetPasswordInput(
        input = StepInput(
            value = state.password,
            onType = actions.model::typePassword,
            testId = "telegram-login-password-input",
            error = failureText(state),
        ),
        telegramHint = state.login?.passwordHint,
    )
    // Here back is passed !state.busy, so it is disabled while a sign-in request is running.
    SheetButtons(
        back = SheetButton(text(StringKeys.telegramLoginBack), "telegram-login-cancel", { actions.run { back() } }, !state.busy),
        main = SheetButton(
            title = text(StringKeys.telegramLoginSignIn),
            testId = "telegram-login-password-submit",
            onClick = { actions.run { signIn() } },
            enabled = state.canSignIn || state.busy,
            busy = state.busy,
        ),
    )
}

@Composable
private fun ResendLine(state: PhoneSheetState, actions: SheetActions) {
    // A null resendIn draws neither the countdown nor the resend button.
    val resendIn = state.resendIn ?: return
    when {
        // Still counting down: show the time left until a new code can be requested.
        resendIn > 0 -> LifeOSText(
            text = text(StringKeys.nativeTelegramLoginResendIn, mapOf("time" to DurationFormat.clock(resendIn))),
            style = TextStyle.CaptionRegular,
            modifier = Modifier.fillMaxWidth().testTag("telegram-login-resend-in"),
            color = Palette.inkMuted,
        )
        else -> Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            LifeOSText(text = text(StringKeys.nativeTelegramLoginCodeNotReceived), style = TextStyle.CaptionRegular, color = Palette.inkMuted)
            // The label is inset its own measure; offsetting it by that measure lands it back on the field's edge.
            val flush = Modifier.offset(x = -buttonPaddingX(ButtonSize.Compact))
            // Enabled through state.canResend alone. This branch is reached when resendIn is 0 or
            // below.
            LifeOSButton(
                title = text(StringKeys.nativeTelegramLoginResendCode),
                testId = "telegram-login-resend",
                onClick = { actions.run { resend() } },
                modifier = flush,
                kind = ButtonKind.Text,
                size = ButtonSize.Compact,
                enabled = state.canResend,
            )
        }
    }
}

/**
 * Reads the localizer from the composition, so it can only be called inside a composable. The
 * extension below does the mapping for any Localizer.
 */
@Composable
private fun failureText(state: PhoneSheetState): String? =
    LocalLocalizer.current.sheetFailureText(state)

internal fun Localizer.sheetFailureText(state: PhoneSheetState): String? {
    // No failure means no error text, and then the code step shows its resend line.
    val failure = state.failure ?: return null
    // On the phone step every failure kind maps to the same send-code-failed message, because this
    // check comes before the failure kind is looked at.
    if (state.step == SheetStep.Phone) return text(StringKeys.nativeTelegramLoginSendCodeFailed)
    return when (failure) {
        SheetFailure.CodeInvalid -> text(StringKeys.nativeTelegramLoginCodeInvalid)
        SheetFailure.PasswordInvalid -> text(StringKeys.nativeTelegramLoginPasswordInvalid)
        else -> {
            val reason = state.reason
            reason?.let { telegramText(it) } ?: text(StringKeys.errorsTelegramLoginFailed)
        }
    }
}
