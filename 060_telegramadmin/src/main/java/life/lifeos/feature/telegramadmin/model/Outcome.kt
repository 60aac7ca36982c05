package life.lifeos.feature.telegramadmin.model

import life.lifeos.core.contracts.TelegramCommandResult
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.featurekit.telegram.commandFailure
import life.lifeos.core.featurekit.telegram.commandRefusal
import life.lifeos.core.featurekit.telegram.offline
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramWrite

/**
 * Where one admin command ended: it landed, or it didn't, and what the screen shows for that.
 */
sealed interface Outcome<out T> {
    data class Done<T>(val value: T) : Outcome<T>
    data class Failed(val text: String, val code: String?, val mayRetry: Boolean, val offline: Boolean = false) : Outcome<Nothing>
}

/**
 * What a failed write means on screen, or null when the write did not fail. A refusal may only be
 * retried when the refusal itself offers it.
 */
fun Localizer.failureOf(write: TelegramWrite<TelegramCommandStatus>): Outcome.Failed? {
    val message = commandFailure(write) ?: return null
    val code = commandRefusal(write)?.code
    // Every failure other than a refusal may be retried, including offline ones. A refusal may be
    // retried only when it offers retry, read through the smart cast.
    return Outcome.Failed(message, code, mayRetry = write !is TelegramWrite.Refused || write.refusal.mayOfferRetry, offline = write.offline)
}

/**
 * Reads the command's result as [T]. A failed write ends as its failure; a result that is missing
 * or of another type ends as an unknown error that may be retried.
 */
inline fun <reified T : TelegramCommandResult> Localizer.outcomeOf(write: TelegramWrite<TelegramCommandStatus>): Outcome<T> {
    failureOf(write)?.let { return it }
    // This is reached only when no failure message was found. A write of any kind other than
    // Accepted throws ClassCastException here.
    val detail = (write as TelegramWrite.Accepted).value.result
    (detail as? T)?.let { return Outcome.Done(it) }
    // A null result also ends here, since as? gives null.
    return Outcome.Failed(text(StringKeys.errorUnknown), null, mayRetry = true)
}
