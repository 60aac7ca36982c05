package life.lifeos.feature.telegramadmin.model

import life.lifeos.core.contracts.TelegramMemberFilter
import life.lifeos.core.telegram.TelegramMemberQuery

/**
 * What the members screen needs to render: the search text, the filter, the loaded page and
 * whether a command is running.
 */
data class MembersState(
    val query: String = "",
    val filter: TelegramMemberFilter = TelegramMemberFilter.All,
    val page: Loaded<MemberPage> = Loaded.Loading,
    val busy: Boolean = false,
) {
    /** The query this state describes, as the core names it. */
    val request: TelegramMemberQuery
        get() = TelegramMemberQuery(query, filter)
}
