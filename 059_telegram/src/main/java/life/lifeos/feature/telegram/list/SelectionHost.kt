package life.lifeos.feature.telegram.list

/**
 * The multi-select surface of a list: the backing [selection], the
 * [commands] to act on it, and whether the active view is the archive.
 */
class SelectionHost(
    val selection: TelegramSelection,
    val commands: TelegramListCommands,
    val inArchive: Boolean,
)
