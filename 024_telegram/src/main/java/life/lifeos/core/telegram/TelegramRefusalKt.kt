@file:JvmName("TelegramRefusalKt")

package life.lifeos.core.telegram

import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.failureText

/**
 * Only the code and details are rendered; the retry never changes the text.
 */
fun Localizer.telegramText(refusal: TelegramRefusal): String =
    failureText(this, refusal.code, refusal.details)

/** [telegramText] with the localizer as argument, as most screens call it. */
@JvmName("telegramTextOf")
fun telegramText(localizer: Localizer, refusal: TelegramRefusal): String = localizer.telegramText(refusal)
