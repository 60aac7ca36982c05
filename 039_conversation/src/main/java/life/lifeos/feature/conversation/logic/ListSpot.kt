package life.lifeos.feature.conversation.logic

/**
 * A scroll position of the room list: the top visible item and its pixel
 * offset into it.
 */
data class ListSpot(val index: Int, val offset: Int)
