package life.lifeos.feature.tasks

import life.lifeos.core.network.URLQueryItem
import life.lifeos.feature.tasks.rules.BoardCriteria
import life.lifeos.feature.tasks.rules.TaskLane

/// What one page of a lane asks for: the lane, the criteria in force, the page size, and where to resume.
data class BoardQuery(
    val lane: TaskLane,
    val criteria: BoardCriteria,
    val limit: Int,
    /// Cursor to resume before; `null` for the head page.
    val before: String? = null,
) {
    /// The query parameters for one board request.
    val items: List<URLQueryItem>
        get() =
            buildList {
                // The head page sends no cursor.
                before?.let { add(URLQueryItem("before", it)) }
                add(URLQueryItem("status", lane.statusQuery))
                // A lane without a settlement value leaves the parameter out.
                lane.settled?.let { add(URLQueryItem("settled", it.toString())) }
                // An empty search term leaves out q rather than sending an empty value.
                if (criteria.term.isNotEmpty()) add(URLQueryItem("q", criteria.term))
                addAll(criteria.filters.items)
                // For example, limit 50 with no cursor or term gives status, the optional settled,
                // the filter items, then limit=50.
                add(URLQueryItem("limit", limit.toString()))
            }
}
