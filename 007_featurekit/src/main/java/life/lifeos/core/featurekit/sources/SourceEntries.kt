package life.lifeos.core.featurekit.sources

import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.ProviderMarkKind
import life.lifeos.core.designsystem.RailGlyph
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * Source entries derived from `ShownSource`s.
 */
object SourceEntries {

    /** Digit shortcuts reach only the first entries, up to this many. */
    const val SHORTCUT_LIMIT = 9

    /**
     * Inbox shortcut entries: each source → account rows when it has 2+
     * accounts, else the source row carrying the source's account actions.
     * The own Lifeos source appends one entry per folder.
     */
    fun of(shown: List<ShownSource>): List<SourceEntry> =
        shown.flatMap { source ->
            val own = ownEntries(source)
            if (source.id == "lifeos") {
                // Folders come after the own rows, so digit shortcuts reach the source rows before
                // any folder.
                own + source.state.folders.map { folderEntry(source.id, it) }
            } else {
                own
            }
        }

    /** A source's account rows (2+ accounts) or its single source row. */
    private fun ownEntries(source: ShownSource): List<SourceEntry> {
        val state = source.state
        // Zero or one account gives one source row, badged with the source's total unread and
        // carrying the account actions.
        if (state.accounts.size < 2) {
            return listOf(
                SourceEntry(
                    source = source.id,
                    folder = null,
                    label = SourceLabel.Key(source.source.titleKey),
                    glyph = source.source.mark.railGlyph(),
                    badge = state.unread,
                    actions = state.accountActions,
                ),
            )
        }
        return state.accounts.map { entry ->
            SourceEntry(
                source = source.id,
                folder = null,
                label = SourceLabel.Named(entry.label),
                // Account rows show a letter-avatar instead of the provider mark.
                glyph = RailGlyph.Avatar(AvatarContent.Initials(entry.name, entry.id)),
                badge = entry.unread,
                actions = entry.actions,
                account = entry.id,
            )
        }
    }

    /**
     * Sources-destination rows: the own entries of every shown source, with
     * the source's mono mark as glyph. Folders are left out.
     */
    fun sourcesOf(shown: List<ShownSource>): List<SourceEntry> =
        shown.flatMap { source ->
            ownEntries(source).map { it.copy(glyph = RailGlyph.Icon(monoMark(source.source.mark))) }
        }

    /**
     * The place's chip entry: the row of its source and account, else the
     * first row of its source.
     */
    fun chipOf(entries: List<SourceEntry>, place: ChatPlace): SourceEntry? =
        entries.firstOrNull { it.account == place.account && it.source == place.source }
            ?: entries.firstOrNull { it.source == place.source }

    /**
     * A source's folder dropdown. Lifeos: an "All chats" row followed by its
     * folders. Providers: folders followed by rail places, each carrying the
     * picked account if the source has it, else the source's own account.
     */
    fun foldersOf(source: ShownSource, pick: SourcePick): List<SourceEntry> {
        // first() cannot throw, because ownEntries always returns at least one row. With 2+
        // accounts the "All chats" row is built from the first account row and keeps its account.
        if (source.id == "lifeos") {
            // "All chats" leads with the Chats glyph instead of the source chip.
            val all = ownEntries(source).first().copy(
                label = SourceLabel.Key(StringKeys.messengerFolderTabsAll),
                glyph = RailGlyph.Icon(IconName.CHATS),
                actions = emptySet(),
            )
            return listOf(all) + source.state.folders.map { folderEntry(source.id, it) }
        }
        // A picked account is used only if this source lists it. Otherwise, including when none is
        // picked, the source's own account is used.
        val account = pick.account?.takeIf { id -> source.state.accounts.any { it.id == id } } ?: source.state.account
        return (source.state.folders + source.state.railPlaces).map { folderEntry(source.id, it).copy(account = account) }
    }

    /** Whether [entry] is the row lit for [pick]. */
    fun isActive(entry: SourceEntry, pick: SourcePick, entries: List<SourceEntry>): Boolean =
        when {
            // Checked first, so a row of another source is never lit, whatever its folder or
            // account.
            entry.source != pick.source -> false
            // An account row is active iff it is this provider's picked account.
            entry.folder == null && entry.account != null -> entry.account == this.pickedAccount(entries, pick)
            // With no folder picked, pick.folder is null and the Lifeos source row is lit. Folder
            // rows are lit only on an exact id match.
            pick.source == "lifeos" -> entry.folder == pick.folder
            else -> {
                // Only folder rows in the given entries count, so the result depends on which list
                // the caller passes.
                val folders = entries.filter { it.source == pick.source && it.folder != null }
                when {
                    // Provider without folder rows: its source row is active.
                    folders.isEmpty() -> entry.folder == null
                    pick.folder != null -> entry.folder == pick.folder
                    // No picked folder: the first folder row.
                    else -> entry == folders.first()
                }
            }
        }

    /**
     * A provider's picked account: pick.account when one of its rows has it,
     * else the first account row's; null when it has none.
     */
    private fun pickedAccount(entries: List<SourceEntry>, pick: SourcePick): String? {
        val ids = entries.filter { it.source == pick.source && it.folder == null }.mapNotNull { it.account }
        // If pick.account is null or not among the rows, the first account row wins. For example,
        // ids [a, b] with pick.account "c" gives "a".
        return ids.takeIf { pick.account in it }?.let { pick.account } ?: ids.firstOrNull()
    }

    /** Digit shortcut → entry at that 1-based position; null outside 1..[SHORTCUT_LIMIT]. */
    fun byDigit(entries: List<SourceEntry>, digit: Int): SourceEntry? =
        if (digit in 1..SHORTCUT_LIMIT) {
            // Digit 1 maps to index 0. A digit past the list's end gives null.
            entries.getOrNull(digit - 1)
        } else {
            null
        }

    /**
     * Leaves account null. Provider dropdowns set it afterwards with copy.
     */
    private fun folderEntry(source: String, folder: SourceFolder) =
        SourceEntry(
            source = source,
            folder = folder.id,
            label = folder.label,
            glyph = RailGlyph.Icon(folder.icon),
            badge = folder.unread,
            actions = folder.actions,
            acceptsRooms = folder.acceptsRooms,
        )

    private fun SourceMark.railGlyph(): RailGlyph =
        when (this) {
            SourceMark.Brand -> RailGlyph.Brand
            is SourceMark.Glyph -> RailGlyph.Icon(name)
            is SourceMark.Provider -> RailGlyph.Provider(kind)
        }

    /** Mono icon for a source mark. */
    internal fun monoMark(mark: SourceMark): IconName =
        when (mark) {
            SourceMark.Brand -> IconName.LIFEOS
            is SourceMark.Glyph -> mark.name
            is SourceMark.Provider ->
                when (mark.kind) {
                    ProviderMarkKind.Telegram -> IconName.TELEGRAM_OUTLINE
                    ProviderMarkKind.Google -> IconName.GOOGLE
                    ProviderMarkKind.Apple -> IconName.APPLE
                }
        }
}
