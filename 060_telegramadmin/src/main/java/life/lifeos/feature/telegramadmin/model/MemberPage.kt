package life.lifeos.feature.telegramadmin.model

import life.lifeos.core.contracts.TelegramChatMember

/** One accumulated page of a membership listing; [loadingMore] and [moreFailure] describe
 * the fetch of the next page. */
data class MemberPage(
    val members: List<TelegramChatMember>,
    val nextOffset: Int?,
    val loadingMore: Boolean = false,
    val moreFailure: String? = null,
)
