package life.lifeos.core.navigation

/** Создание НОВОЙ папки. [accountId] = аккаунт, под которым создаём (null — активный). */
data class TelegramFolderCreateRoute(val accountId: String? = null) : Route
