package life.lifeos.feature.telegramchat.model

import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.failureText

/** Localized failure text for an unknown command answer. */
fun Localizer.unexpectedAnswer(): String = failureText("telegram_command_unknown")
