package life.lifeos.feature.telegram.list

import life.lifeos.core.contracts.TelegramFolder
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.sources.SourceFolder
import life.lifeos.core.featurekit.sources.SourceLabel
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramDialogPlace
import life.lifeos.core.telegram.TelegramOverview

/**
 * The Telegram folder strip: the main list, one tab per Telegram chat folder, and the archive.
 * Folder ids are prefixed ([id]) so a folder can never collide with the reserved ids, and [place]
 * maps a tab back to where its rows open.
 */
object TelegramFolders {
    /** The main list. */
    const val ALL = "all"

    /** Archived chats. */
    const val ARCHIVE = "archive"

    val archive =
        SourceFolder(
            id = ARCHIVE,
            label = SourceLabel.Key(StringKeys.telegramListArchiveTitle),
            icon = IconName.MAIL_ARCHIVE,
        )

    /** Prefix of a real Telegram folder's tab id. */
    private const val PREFIX = "folder-"

    fun id(folder: TelegramFolder): String = id(folder.id)

    fun id(folderId: Long): String = PREFIX + folderId

    fun of(overview: TelegramOverview): List<SourceFolder> {
        // With no status the strip is empty, not even the main tab, so neighbours finds nothing
        // and missing stays false.
        val status = overview.status ?: return emptyList()
        val real =
            overview.folders.map { folder ->
                SourceFolder(
                    id = id(folder),
                    label = SourceLabel.Named(folder.title),
                    icon = IconName.FOLDER,
                    unread = folder.unreadChats.toInt(),
                    size = folder.chats?.toInt(),
                )
            }
        val all =
            SourceFolder(
                id = ALL,
                label = SourceLabel.Key(StringKeys.messengerFolderTabsAll),
                icon = IconName.BUBBLE_ROUND,
                unread = status.unreadChats.toInt(),
            )
        // The main tab always leads, and the archive is not in this list, so neighbours never
        // yields the archive and returns empty when the archive is picked.
        return listOf(all) + real
    }

    /** Maps a strip id back to the place its rows open. */
    fun place(pick: String?): TelegramDialogPlace =
        when {
            // Parsing uses toIntOrNull, so a folder id beyond Int range opens the main list, just
            // as an id below 2 does.
            pick == ARCHIVE -> TelegramDialogPlace.Archive
            // An id we don't understand parks you in the inbox.
            pick != null && pick.startsWith(PREFIX) ->
                pick
                    .removePrefix(PREFIX)
                    .toIntOrNull()
                    ?.let { if (it >= 2) TelegramDialogPlace.Folder(it) else TelegramDialogPlace.All }
                    ?: TelegramDialogPlace.All
            else -> TelegramDialogPlace.All
        }

    /**
     * The places on either side of [pick] on the strip (no pick means the main list); empty when
     * [pick] is not on the strip.
     */
    fun neighbours(
        pick: String?,
        overview: TelegramOverview,
    ): List<TelegramDialogPlace> {
        val strip = of(overview).map { it.id }
        val at = strip.indexOf(pick ?: ALL)
        if (at < 0) return emptyList()
        // With strip [all, folder-3, folder-7] and pick "folder-3", this gives [All, Folder(7)]. A
        // tab at either end gets only one neighbour.
        return listOfNotNull(strip.getOrNull(at - 1), strip.getOrNull(at + 1)).map(::place)
    }

    /**
     * Whether [pick] names a folder the strip no longer has, once the overview has a status.
     * ALL/ARCHIVE are permanent ids, never missing.
     */
    fun missing(
        pick: String?,
        overview: TelegramOverview,
    ): Boolean = pick != null && pick != ALL && pick != ARCHIVE && overview.status != null && of(overview).none { it.id == pick }
}
