package life.lifeos.feature.conversation.logic

/**
 * The laid-out tail of a list: where its last content row ends ([end], pixels), how many rows lie
 * beyond it unmeasured ([beyond]) and the average row size ([averageSize], pixels).
 */
data class VisibleTail(val end: Int, val beyond: Int, val averageSize: Double)
