package life.lifeos.feature.telegram.folders

// The create sheet's title and chat selection, with its validation.
data class TelegramFolderDraft(
    val title: String = "",
    val peers: Set<String> = emptySet(),
) {
    // The trimmed title; this is what the model sends.
    val normalizedTitle: String get() = title.trim()

    // The title length is counted in UTF-16 chars.
    val titleInvalid: Boolean get() = normalizedTitle.length > TITLE_LIMIT
    // A folder needs a non-empty valid title and at least one chat.
    val ready: Boolean get() = normalizedTitle.isNotEmpty() && !titleInvalid && peers.isNotEmpty()
    /**
     * Example: at 1000 chats, toggling a new peer returns the draft unchanged.
     */
    val full: Boolean get() = peers.size >= PEERS_LIMIT

    // Adding stops at PEERS_LIMIT chats; removing always works.
    fun toggle(peer: String): TelegramFolderDraft = when {
        // Removal is checked before the limit, so a full selection can still shrink.
        peer in peers -> copy(peers = peers - peer)
        full -> this
        else -> copy(peers = peers + peer)
    }

    companion object {
        const val TITLE_LIMIT = 12
        const val PEERS_LIMIT = 1000
    }
}
