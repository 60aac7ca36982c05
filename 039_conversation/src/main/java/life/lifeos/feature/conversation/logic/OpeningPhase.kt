package life.lifeos.feature.conversation.logic

/**
 * What host layout has observed for the opening list: whether a scroll is underway and
 * whether the list has settled.
 */
data class OpeningPhase(val scrolling: Boolean, val settled: Boolean)
