package life.lifeos.feature.conversation.logic

internal class ExcerptAnchor(private val index: Int?) {
    private var placed = false

    // Yields the anchor spot only once, shifted up by a share of the content height.
    fun spot(content: Int): ListSpot? {
        if (placed) return null
        val spot = index ?: run {
            return null
        }
        placed = true
        // A content height of 900 gives offset -300. Integer division truncates toward zero.
        return ListSpot(spot, offset = -content / ANCHOR_SHARE)
    }

    private companion object {
        const val ANCHOR_SHARE = 3
    }
}
