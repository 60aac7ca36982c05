package life.lifeos.core.sync

/**
 * Room-list sorting; [rawValue] is the wire value.
 */
enum class RoomSort(val rawValue: String) {
    /**
     * Raw strings go over the wire, so keep them unchanged when renaming.
     */
    Recent("recent"),
    Oldest("oldest"),
    Title("title");
}
