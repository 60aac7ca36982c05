package life.lifeos.feature.roomlist.search

import life.lifeos.core.contracts.MessageSearchRemaining
import life.lifeos.core.network.ApiError

/**
 * The rendered state of one search feed.
 *
 * ``remaining`` is the backend's count of further messages; contacts
 * and rooms never set it.
 */
data class FeedState<Item>(
    val items: List<Item> = listOf(),
    val nextBefore: String? = null,
    val remaining: MessageSearchRemaining? = null,
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val error: ApiError? = null,
)
