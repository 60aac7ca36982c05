/*
 * Closed set of states for a message search, so a `when` over it must handle every phase. Only
 * Found holds the query and hits, and it can flag a load-more as running or failed without losing
 * them.
 */
package life.lifeos.feature.conversation.header

import life.lifeos.core.contracts.MessageSearchHit
import life.lifeos.core.network.ApiError

/**
 * 搜索的各个阶段：空闲、搜索中、有结果、失败。
 */
sealed interface SearchPhase {
    data object Idle : SearchPhase
    data object Searching : SearchPhase

    data class Found(
        val query: String,
        val hits: List<MessageSearchHit>,
        val next: String?,
        /** 「再加载一些」进行中。 */
        val loadingMore: Boolean = false,
        /** 「再加载一些」失败，与已有命中并存。 */
        val moreFailure: ApiError? = null,
    ) : SearchPhase

    /** 搜索失败。 */
    data class Failed(val error: ApiError) : SearchPhase
}
