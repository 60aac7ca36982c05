package life.lifeos.core.telegram

import life.lifeos.core.contracts.ListTelegramMembers
import life.lifeos.core.contracts.TelegramMemberFilter

/** One explicit page request for a single account's roster. */
data class TelegramMemberQuery(
    val text: String = "",
    val filter: TelegramMemberFilter = TelegramMemberFilter.All,
    val offset: Int? = null,
) {
    /**
     * Omits the filter when it is [TelegramMemberFilter.All] and the query
     * when the trimmed text is empty.
     */
    fun request(clientRequestId: String): ListTelegramMembers =
        ListTelegramMembers(
            clientRequestId = clientRequestId,
            filter = filter.takeIf { it != TelegramMemberFilter.All },
            offset = offset?.toDouble(),
            query = text.trim().takeIf { it.isNotEmpty() },
        )
}
