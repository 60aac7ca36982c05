package life.lifeos.core.featurekit.sources

/**
 * The chat shelf's shape as places: the order the shelf shows, the place a pick resolves to, and the places around it.
 */
object ChatPlaces {

    /** The shelf's full, shown order — every shown source's places, one source after another. */
    fun order(shown: List<ShownSource>): List<ChatPlace> = shown.flatMap { shelfOf(it) }

    /** The place [pick] should be scrolled to: its source, account, and — where the source has them — its folder. */
    fun at(shown: List<ShownSource>, pick: SourcePick): ChatPlace? {
        val source = shown.firstOrNull { it.id == pick.source } ?: return null
        // This source never names an account, and the pick's folder is kept as given, even null,
        // to match its shelf of one folderless place and then one per folder.
        if (source.id == ChatSource.LIFEOS) return ChatPlace(source.id, pick.folder)
        // Accounts are only named when there are two or more, the same rule the shelf order uses.
        val catalog = source.state.accounts.takeIf { it.size > 1 }
        // Falls back from the picked account to the source's current account, then to the first.
        val account = catalog?.let { accounts -> accounts.firstOrNull { it.id == pick.account } ?: accounts.firstOrNull { it.id == source.state.account } ?: accounts.first() }
        val folders = if (account != null) foldersOf(source.state, account) else source.state.folders
        // A picked folder that isn't listed falls back to the first folder, or to null when there
        // are none.
        val folder = pick.folder?.takeIf { picked -> folders.any { it.id == picked } } ?: folders.firstOrNull()?.id
        return ChatPlace(source.id, folder, account?.id)
    }

    /**
     * The place [step] positions away from the cursor's [pick] in [order]. Null when the pick isn't on the shelf or the
     * step runs past either end.
     */
    fun neighbour(shown: List<ShownSource>, pick: SourcePick, step: Int): ChatPlace? {
        val order = order(shown)
        val place = at(shown, pick) ?: return null
        // This relies on data class equality, so at() must build exactly the place the order
        // holds.
        val index = order.indexOf(place).takeIf { it >= 0 } ?: return null
        return order.getOrNull(index + step)
    }

    /** The places at [distances] from [pick], keyed by distance; distances off the shelf are left out. */
    fun around(shown: List<ShownSource>, pick: SourcePick, distances: IntRange): Map<Int, ChatPlace> {
        val order = order(shown)
        val place = at(shown, pick) ?: return emptyMap()
        val index = order.indexOf(place).takeIf { it >= 0 } ?: return emptyMap()
        // With index 2 and distances -1..1, keys -1, 0 and 1 map to order entries 1, 2 and 3.
        return distances.mapNotNull { d -> order.getOrNull(index + d)?.let { d to it } }.toMap()
    }

    /** The places on one [source]'s shelf — its folders, or its accounts' folders when there is more than one. */
    private fun shelfOf(source: ShownSource): List<ChatPlace> {
        val state = source.state
        if (source.id == ChatSource.LIFEOS) return listOf(ChatPlace(source.id)) + state.folders.map { ChatPlace(source.id, it.id) }
        if (state.accounts.size > 1) return state.accounts.flatMap { account -> placesOf(source.id, foldersOf(state, account), account.id) }
        return placesOf(source.id, state.folders, null)
    }

    /** The places on [source]'s shelf that belong to [account]. */
    fun shelfOf(source: ShownSource, account: String?): List<ChatPlace> =
        shelfOf(source).filter { it.account == account }

    /** The folders filed under [account], or the source's own folders when no account matches. */
    fun foldersOf(source: ShownSource, account: String?): List<SourceFolder> {
        val state = source.state
        val catalog = state.accounts.firstOrNull { it.id == account } ?: return state.folders
        return foldersOf(state, catalog)
    }

    /**
     * With no folders, the source or account still gets one place, so it stays reachable.
     */
    private fun placesOf(source: String, folders: List<SourceFolder>, account: String?): List<ChatPlace> =
        if (folders.isEmpty()) listOf(ChatPlace(source, account = account)) else folders.map { ChatPlace(source, it.id, account) }

    /**
     * An account without folders of its own borrows the source's folders only when it is the
     * current account.
     */
    private fun foldersOf(state: ChatSourceState, account: SourceAccount): List<SourceFolder> =
        account.folders.ifEmpty { if (account.id == state.account) state.folders else emptyList() }
}
