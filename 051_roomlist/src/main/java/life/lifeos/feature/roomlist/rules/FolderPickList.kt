package life.lifeos.feature.roomlist.rules

import life.lifeos.core.contracts.RoomEntry

/**
 * The rows the add-rooms picker shows for a search query.
 *
 * The rooms are filtered by title, then split into those already pinned
 * ([inside]) and the rest ([outside]). [nothingFound] is true only when a
 * non-blank query matched no room at all.
 */
data class FolderPickList(
    val inside: List<RoomEntry>,
    val outside: List<RoomEntry>,
    val nothingFound: Boolean,
) {
    companion object {
        /** The number of rooms from which the picker shows a search field. */
        const val SEARCH_FROM = 7

        /** Whether a picker over [rooms] shows a search field. */
        fun showsSearch(rooms: List<RoomEntry>): Boolean = rooms.size >= SEARCH_FROM

        fun of(
            rooms: List<RoomEntry>,
            pinned: List<String>,
            query: String,
        ): FolderPickList {
            // Trimming means a whitespace-only query counts as blank and shows every room.
            val needle = query.trim().lowercase()
            // Case-insensitive substring match on the title, so "kit" finds "Kitchen".
            val shown = if (needle.isEmpty()) rooms else rooms.filter { it.title.lowercase().contains(needle) }
            // partition keeps the incoming order within each group.
            val (inside, outside) = shown.partition { it.id in pinned }
            // An empty room list with a blank query is not "nothing found".
            return FolderPickList(inside, outside, nothingFound = needle.isNotEmpty() && shown.isEmpty())
        }
    }
}
