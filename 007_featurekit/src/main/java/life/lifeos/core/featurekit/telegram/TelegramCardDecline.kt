/*
 * Three closed outcomes of a decline; a `when` over them needs no `else` branch.
 */
package life.lifeos.core.featurekit.telegram

/** What a decline answered with. */
sealed interface TelegramCardDecline {
    data class Declined(val callId: String?) : TelegramCardDecline
    data object Gone : TelegramCardDecline
    data object Failed : TelegramCardDecline
}
