package life.lifeos.feature.tasks.rules

/**
 * The lane criteria a list is derived from: the free-text search term
 * and the filter set. Two criteria are the same list exactly when they
 * are equal as data.
 */
data class BoardCriteria(
    val term: String = "",
    val filters: TaskFilters = TaskFilters(),
)
