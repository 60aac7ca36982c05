package life.lifeos.feature.conversation.logic

/**
 * One pass worth of markers to fetch: every id when [full] (a due
 * revalidation, or a caller-demanded full pass), only never-seen ids when
 * false.
 */
data class MarkerBatch(val ids: List<String>, val full: Boolean)
