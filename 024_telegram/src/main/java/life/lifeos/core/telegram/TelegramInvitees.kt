package life.lifeos.core.telegram

import life.lifeos.core.contracts.AddTelegramMembers

/**
 * The members (LifeOS aliases) and Telegram usernames to add to an existing channel. 1…20
 * distinct invitees; usernames are compared without a leading `@` and in lower case. Immutable;
 * mutate via [copy][life.lifeos.core.telegram.TelegramInvitees.copy].
 */
data class TelegramInvitees(
    val members: List<String> = emptyList(),
    val usernames: List<String> = emptyList(),
) {
    init {
        // Usernames are normalized but members are kept as given, and both share one list, so
        // member "bob" and username "@Bob" count as a repeat.
        val all = usernames.map { it.removePrefix("@").lowercase() } + members
        // The 1…20 bound covers both lists together, so 15 members plus 6 usernames fails.
        require(all.size in 1..20) { "добавить — от 1 до 20" }
        require(all.toSet().size == all.size) { "добавить — без повторов" }
    }

    /** The server request; an empty list is sent as null. */
    fun request(clientRequestId: String): AddTelegramMembers = AddTelegramMembers(
        clientRequestId = clientRequestId,
        memberUserIds = members.takeIf { it.isNotEmpty() },
        usernames = usernames.takeIf { it.isNotEmpty() },
    )
}
