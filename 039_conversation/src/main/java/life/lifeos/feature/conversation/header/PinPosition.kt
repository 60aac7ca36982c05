package life.lifeos.feature.conversation.header

/**
 * The position of the pin currently shown: its index plus the total pin count, as the pinned-bar counter wants.
 */
data class PinPosition(val index: Int, val total: Int)
