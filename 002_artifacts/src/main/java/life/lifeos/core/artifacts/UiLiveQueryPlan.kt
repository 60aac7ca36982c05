package life.lifeos.core.artifacts

/** One resolved query: its name, typed source, refresh, and optional row limit. */
data class UiLiveQueryPlan(val name: String, val source: UiLiveSource, val refresh: Double?, val limit: Int? = null)
