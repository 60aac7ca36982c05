/*
 * Compose pieces for one sheet step: a header, a row of back and main buttons, and phone and
 * password input fields. The buttons read title, click handler, test id and enabled state from a
 * SheetButton. The fields read value, change callback, test id and error from a StepInput. Both
 * fields hide their hint while an error is set.
 */
package life.lifeos.feature.telegram.connect

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Puts the title above a muted lead line. Both are start-aligned at full width, with step1 spacing
 * between them.
 */
@Composable
internal fun SheetHeader(title: String, lead: String) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
    ) {
        LifeOSText(title, TextStyle.BodyXl, modifier = Modifier.fillMaxWidth(), color = Palette.ink)
        LifeOSText(lead, TextStyle.CaptionRegular, modifier = Modifier.fillMaxWidth(), color = Palette.inkMuted)
    }
}

@Composable
internal fun SheetButtons(back: SheetButton, main: SheetButton) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.Top,
    ) {
        // Both buttons use weight 1f, so they split the row width equally. Only the back button is
        // Secondary, and it never shows busy.
        LifeOSButton(
            back.title,
            onClick = back.onClick,
            kind = ButtonKind.Secondary,
            modifier = Modifier.weight(1f),
            testId = back.testId,
            fullWidth = true,
            enabled = back.enabled,
        )
        // The main button uses the default button kind and passes main.busy, so only this button
        // can show a progress state.
        LifeOSButton(
            main.title,
            onClick = main.onClick,
            modifier = Modifier.weight(1f),
            busy = main.busy,
            testId = main.testId,
            fullWidth = true,
            enabled = main.enabled,
        )
    }
}

@Composable
internal fun SheetPhoneInput(input: StepInput) {
    // The country hint is replaced by null when input.error is set, so the field shows either the
    // hint or the error, not both.
    LabeledField(
        text(StringKeys.telegramLoginPhoneLabel),
        hint = text(StringKeys.nativeTelegramLoginPhoneCountryHint).takeIf { input.error == null },
        modifier = Modifier.fillMaxWidth(),
    ) {
        LifeOSTextField(
            text(StringKeys.nativeTelegramLoginPhonePlaceholder),
            input.value,
            input.onType,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            testId = input.testId,
            error = input.error,
        )
    }
}

@Composable
internal fun SheetPasswordInput(input: StepInput, telegramHint: String?) {
    // A non-blank telegramHint fills the "hint" placeholder. A null or blank value (for example "
    // ") falls back to the generic same-password hint. Any error then drops the hint.
    LabeledField(
        text(StringKeys.telegramLoginPasswordLabel),
        hint = (
            telegramHint
                ?.takeIf { it.isNotBlank() }
                ?.let { text(StringKeys.telegramLoginPasswordHint, mapOf("hint" to it)) }
                ?: text(StringKeys.nativeTelegramLoginPasswordSameHint)
            ).takeIf { input.error == null },
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The label key is used again as the placeholder, and secure = true masks the typed
        // password.
        LifeOSTextField(
            text(StringKeys.telegramLoginPasswordLabel),
            input.value,
            input.onType,
            secure = true,
            testId = input.testId,
            error = input.error,
        )
    }
}
