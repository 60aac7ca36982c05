/*
 * Names the sections a TelegramGroupRoute can open, passed as its screen field.
 */
package life.lifeos.core.navigation

enum class TelegramGroupScreen { Members, Admins, Invites, Permissions, Edit }
