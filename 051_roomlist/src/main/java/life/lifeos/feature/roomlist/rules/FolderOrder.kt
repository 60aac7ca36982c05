package life.lifeos.feature.roomlist.rules

import life.lifeos.core.contracts.RoomFolder

/** Reordering of folders by their identifiers. */
object FolderOrder {
    /** The identifiers with [id] lifted out of its place and placed at [index], kept within the
     *  list. The list is returned as it is when [id] is not among them. */
    fun placed(order: List<String>, id: String, index: Int): List<String> {
        val from = order.indexOf(id)
        // Also guards the empty list, where coerceIn(0, -1) would throw.
        if (from < 0) return order
        // The index is coerced against the full list before removeAt runs: a of [a, b, c] placed
        // at 9 gives [b, c, a].
        return order.toMutableList().apply { add(index.coerceIn(0, lastIndex), removeAt(from)) }
    }

    /**
     * The folders ordered as their identifiers say.
     *
     * The automatic folders come first and are ruled out of the ordering, whatever the identifiers
     * say of them. The others are ordered as the identifiers give them; repeated identifiers count
     * once, and unknown ones are skipped.
     *
     * Null when the identifiers do not name every folder that is not automatic.
     */
    fun arranged(folders: List<RoomFolder>, order: List<String>): List<RoomFolder>? {
        val (automatic, assembled) = folders.partition { it.isAutomatic }
        val byId = assembled.associateBy { it.id }
        val reordered = order.distinct().mapNotNull(byId::get)
        // Folders sharing an id collapse to one in byId, so the result is then null.
        return if (reordered.size == assembled.size) automatic + reordered else null
    }
}
