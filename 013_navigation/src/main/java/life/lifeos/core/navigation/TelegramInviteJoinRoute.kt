package life.lifeos.core.navigation

/** Вступление по пригласительной ссылке. [link] — предзаполнение, может быть null. */
data class TelegramInviteJoinRoute(
    val link: String? = null,
    val accountId: String? = null,
) : Route
