/*
 * Each overlay carries its own data: Remind holds a reminder form, Deleting holds one message, and
 * Scheduled holds nothing.
 */
package life.lifeos.feature.telegramchat.view

import life.lifeos.core.contracts.TelegramMessage

/** Which overlay is open. */
internal sealed interface RemindersOverlay {
    data class Remind(val form: ReminderForm) : RemindersOverlay

    data object Scheduled : RemindersOverlay

    data class Deleting(val message: TelegramMessage) : RemindersOverlay
}
