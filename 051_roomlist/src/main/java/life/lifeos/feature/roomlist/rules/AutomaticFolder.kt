package life.lifeos.feature.roomlist.rules

import life.lifeos.core.contracts.RoomFolder

/**
 * The one rule for automatic folders, behind a name: every decision about whether a folder is
 * built in refers to [RoomFolder.automatic], and to nothing else — not the identifier, not the
 * title, and above all not where the folder stands.
 */

/** Whether the folder is managed by the client. */
val RoomFolder.isAutomatic: Boolean
    get() = automatic == true

/** The folders the user assembled, with the automatic ones removed. */
val List<RoomFolder>.regular: List<RoomFolder>
    get() = filterNot { it.isAutomatic }

/** The folders with the automatic ones first, the user's folders after, each keeping its place. */
val List<RoomFolder>.automaticFirst: List<RoomFolder>
    get() = partition { it.isAutomatic }.let { (automatic, regular) -> automatic + regular }
