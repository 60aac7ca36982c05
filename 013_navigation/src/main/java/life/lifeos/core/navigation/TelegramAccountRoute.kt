/*
 * Target for a Telegram account screen, where the account ID may be null and is null by default.
 */
package life.lifeos.core.navigation

data class TelegramAccountRoute(val accountId: String? = null) : Route
