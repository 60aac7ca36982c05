package life.lifeos.feature.roomlist.rules

import life.lifeos.core.contracts.RoomFolder

/**
 * The *content* of a folder being edited: its title and rooms. The rules live here, not in the card:
 * the limits [TITLE_LIMIT] and [ROOMS_LIMIT], and the submit rules — the one shared by the
 * creation of a folder, which is submissible as soon as it is valid, and the editing of one, which
 * only when it differs from the original.
 */
data class FolderDraft(
    val title: String,
    val roomIds: List<String>,
) {
    /**
     * Counts code points, not UTF-16 chars: a title of 120 emoji outside the basic plane is 240
     * chars yet within the limit.
     */
    val withinTitleLimit get() = title.codePointCount(0, title.length) <= TITLE_LIMIT
    val withinRoomLimit get() = roomIds.size <= ROOMS_LIMIT

    /** The folder is complete when it has a name and stays within the title and room limits. */
    val isValid get() = title.isNotEmpty() && withinTitleLimit && withinRoomLimit

    /** The changes that would leave [folder] as the draft: rooms added, rooms removed, and one more
     *  for a renamed folder. */
    fun changes(folder: RoomFolder): Int {
        // Order is ignored, so the same rooms rearranged give zero. Draft [a, b, c] against folder
        // [b, d] gives 2 added and 1 removed.
        val added = roomIds.count { it !in folder.roomIds }
        val removed = folder.roomIds.count { it !in roomIds }
        val renamed = if (title != folder.title) 1 else 0
        return added + removed + renamed
    }

    /** Whether the draft can be submitted at all: a new folder is worth sending as soon as it is
     *  valid, an existing one only when it differs from the one it was opened on. */
    fun canSubmit(editing: RoomFolder?) = isValid && (editing == null || changes(editing) > 0)

    companion object {
        /** The longest title, in code points, and the most rooms a folder may hold. */
        const val TITLE_LIMIT = 120
        const val ROOMS_LIMIT = 200
    }
}
