/*
 * Singleton target for adding a Telegram account, with no parameters.
 */
package life.lifeos.core.navigation

data object TelegramAddAccountRoute : Route
