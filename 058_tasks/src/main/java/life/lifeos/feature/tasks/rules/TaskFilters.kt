/*
 * Holds task board filters and turns them into a count of active filters and URL query items.
 */
package life.lifeos.feature.tasks.rules

import life.lifeos.core.contracts.ExecutionBoardRoomKind
import life.lifeos.core.contracts.ExecutionBoardSort
import life.lifeos.core.network.URLQueryItem

/** 任务筛选条件，以及由其构造的查询条目。 */
data class TaskFilters(
    val origins: Set<ExecutionBoardRoomKind> = emptySet(),
    val awaitingReply: Boolean? = null,
    val hasMaterials: Boolean? = null,
    val sort: ExecutionBoardSort? = null,
) {
    /**
     * Counts only active choices: false flags and the Newest sort don't count, so a filter set
     * only to Newest gives 0.
     */
    val applied: Int
        get() = listOf(
            origins.isNotEmpty(),
            awaitingReply == true,
            hasMaterials == true,
            sort != null && sort != ExecutionBoardSort.Newest,
        ).count { it }

    val items: List<URLQueryItem>
        get() = buildList {
            if (origins.isNotEmpty()) add(URLQueryItem("origin", origins.joinToString(",") { it.raw }))
            // Unlike applied, a false flag still emits a parameter, e.g. replyRequired=false.
            awaitingReply?.let { add(URLQueryItem("replyRequired", it.toString())) }
            hasMaterials?.let { add(URLQueryItem("hasMaterials", it.toString())) }
            sort?.let { add(URLQueryItem("sort", it.raw)) }
        }
}
