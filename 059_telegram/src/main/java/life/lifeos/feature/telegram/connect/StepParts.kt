/*
 * Compose building blocks for the login steps: a centred title block with an optional hint slot, a
 * full-width button column, and phone and password fields. Each field takes a StepInput and passes
 * its value, onType callback, testId and error straight to LifeOSTextField, so the caller owns the
 * text state. PasswordTitle fills StepTitle's hint slot with PasswordHelpInfo. Both fields drop
 * their helper hint while the input carries an error.
 */
package life.lifeos.feature.telegram.connect

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import life.lifeos.core.designsystem.HelperCardText
import life.lifeos.core.designsystem.InfoHint
import life.lifeos.core.designsystem.InfoHintContent
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

@Composable
internal fun PasswordHelpInfo() {
    // The card's heading and body come from the native help keys, while the hint itself reuses the
    // password step title.
    InfoHint(
        text(StringKeys.telegramLoginPasswordTitle),
        "telegram-login-password-help",
        InfoHintContent.Card(
            HelperCardText(
                text(StringKeys.nativeTelegramLoginPasswordHelpTitle),
                text(StringKeys.nativeTelegramLoginPasswordHelpText),
            ),
        ),
    )
}

/**
 * A step's headline and lead, with an optional `hint` composable placed
 * beside the headline.
 */
@Composable
internal fun StepTitle(
    title: String,
    lead: String,
    hint: (@Composable () -> Unit)? = null,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The title and the hint share one row, so the hint sits beside the headline rather than
        // below it.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        ) {
            LifeOSText(
                text = title,
                style = TextStyle.TitleL,
                color = Palette.ink,
                textAlign = TextAlign.Center,
            )
            // With a null hint the row holds only the title.
            hint?.invoke()
        }
        LifeOSText(
            text = lead,
            style = TextStyle.Body,
            color = Palette.inkMuted,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/** Full-width column holding a step's buttons, spaced by `Spacing.step2`. */
@Composable
internal fun StepButtons(content: @Composable ColumnScope.() -> Unit) {
    // Content runs in ColumnScope, so buttons can use column modifiers such as weight or align.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

@Composable
internal fun PhoneInput(input: StepInput) {
    // The same label string serves as both the field label and the placeholder.
    val label = text(StringKeys.telegramLoginPhoneLabel)
    // The phone hint becomes null whenever input.error is set.
    LabeledField(
        label = label,
        modifier = Modifier.fillMaxWidth(),
        hint = text(StringKeys.telegramLoginPhoneHint).takeIf { input.error == null },
    ) {
        // The phone keyboard type only shapes the soft keyboard, and the text passes through
        // unfiltered.
        LifeOSTextField(
            text = input.value,
            onTextChange = input.onType,
            placeholder = label,
            testId = input.testId,
            error = input.error,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        )
    }
}

@Composable
internal fun PasswordTitle() {
    // The help hint's title repeats this step's title string.
    StepTitle(
        title = text(StringKeys.telegramLoginPasswordTitle),
        lead = text(StringKeys.telegramLoginPasswordLead),
        hint = { PasswordHelpInfo() },
    )
}

@Composable
internal fun PasswordInput(
    input: StepInput,
    hint: String?,
) {
    val label = text(StringKeys.telegramLoginPasswordLabel)
    // For example, a server hint of "blue" with no error becomes text(telegramLoginPasswordHint,
    // {"hint" to "blue"}), while a hint of "  " or any set error yields null.
    LabeledField(
        label = label,
        modifier = Modifier.fillMaxWidth(),
        // The server-provided hint is shown only when non-blank and no error is displayed.
        hint = hint?.takeIf { it.isNotBlank() && input.error == null }
            ?.let { text(StringKeys.telegramLoginPasswordHint, mapOf("hint" to it)) },
    ) {
        // secure = true is passed so that LifeOSTextField can mask the typed password.
        LifeOSTextField(
            text = input.value,
            onTextChange = input.onType,
            placeholder = label,
            testId = input.testId,
            error = input.error,
            secure = true,
        )
    }
}
