package life.lifeos.feature.telegram.connect

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.HelperCardText
import life.lifeos.core.designsystem.InfoHint
import life.lifeos.core.designsystem.InfoHintContent
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Shows the password-step help as an info hint: the title comes from the password title key, and
 * the card comes from the native help title and text keys.
 */
@Composable
private fun PasswordHelpInfo() {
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
