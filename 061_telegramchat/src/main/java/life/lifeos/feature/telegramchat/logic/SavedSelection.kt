package life.lifeos.feature.telegramchat.logic

/**
 * What the user has marked to save, keyed by Telegram message id, with
 * whether each chosen message carries a file.
 */
data class SavedSelection(private val chosen: Map<Long, Boolean> = emptyMap()) {

    val isEmpty: Boolean get() = chosen.isEmpty()

    val files: Int get() = chosen.values.count { it }

    /** The chosen message ids, ascending. */
    val messageIds: List<Long> get() = chosen.keys.sorted()

    operator fun contains(id: Long): Boolean = id in chosen

    /**
     * Whether [pick] can join the selection right now.
     *
     * A message already chosen is never refused.
     */
    fun refusal(pick: SavedPick): SavedRefusal? = when {
        // Checked first so a chosen message can always be toggled off, even at either limit.
        pick.id in chosen -> null
        // Files is checked before the message limit. Example: with ten files chosen, an eleventh
        // file is refused but a plain text message is not.
        pick.carriesFile && files >= FILE_LIMIT -> SavedRefusal.Files(FILE_LIMIT, files)
        chosen.size >= 100 -> SavedRefusal.Messages(100)
        else -> null
    }

    /**
     * This selection with [pick] toggled, or unchanged when adding the
     * message is refused.
     */
    fun toggled(pick: SavedPick): SavedSelection = when {
        // Removal never consults the limits.
        pick.id in chosen -> SavedSelection(chosen - pick.id)
        refusal(pick) != null -> this
        else -> SavedSelection(chosen + (pick.id to pick.carriesFile))
    }

    companion object {
        /** The most files one selection may hold. */
        const val FILE_LIMIT = 10
    }
}
