package life.lifeos.feature.roomlist.search

import life.lifeos.core.contracts.MessageSearchRemaining

/** 一頁搜尋結果:items + nextBefore(非空 → 可 loadMore)+ remaining(可無)。 */
data class SearchPage<Item>(
    val items: List<Item>,
    val nextBefore: String?,
    val remaining: MessageSearchRemaining? = null,
)
