package life.lifeos.feature.roomlist.list

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.RoomCatalog
import life.lifeos.core.sync.RoomCatalogState
import life.lifeos.core.sync.RoomFilters
import life.lifeos.core.telegram.TelegramSavedChat
import life.lifeos.feature.roomlist.RoomListModel
import life.lifeos.feature.roomlist.folders.FolderCatalog
import life.lifeos.feature.roomlist.replies.ReplyDigest

/** The load-state of the single vertical list, derived once from [RoomCatalogState] and the
 * applied filters: skeleton owns the loading region, an inline error blocks only a row-less list,
 * and an empty register is stated only when nothing else is shown or still pending. */
data class RegisterView(
    val rooms: List<RoomEntry>,
    val skeleton: Boolean,
    val blockingError: ApiError?,
    /** Why the register is empty; null whenever rows, the saved row, an error, loading or further pages are present. */
    val empty: RegisterEmpty?,
    val paging: RoomPaging,
    /** The custom folder whose scope is showing, or null for the All register. */
    val folder: RoomFolder? = null,
    /** The reply digest, or null when hidden: inside a folder, under applied filters, or with no latest reply. */
    val replies: ReplyDigest.State? = null,
    val saved: TelegramSavedChat? = null,
    val offered: Boolean = false,
) {
    /**
     * True when either the saved chat or only its offer occupies the row; the constructor in of()
     * never sets both.
     */
    val savedRow: Boolean
        get() = saved != null || offered

    companion object {
        fun of(
            model: RoomListModel,
            folderId: String = model.folders.state.value.selection,
            catalog: RoomCatalogState = model.context.catalog.state.value,
        ): RegisterView {
            val folder = model.folders.state.value.folder(folderId)
            val rows = model.visible(folderId, catalog)
            // Under the unread-only filter the rows come from the unread source, so its loading
            // flag stands in for the catalog phase.
            val unreadLoading = if (model.filters.value.unreadOnly) {
                model.unread.state.value.loading
            } else {
                catalog.phase == RoomCatalog.Phase.Loading
            }
            // The skeleton appears only while no rows exist, so rows already on hand stay visible
            // during a reload.
            val skeleton = rows.isEmpty() && unreadLoading
            val error = when {
                // Any row suppresses the error, so a failed refresh keeps the rows already shown
                // instead of blocking them.
                rows.isNotEmpty() -> null
                model.filters.value.unreadOnly -> model.unread.state.value.error
                else -> (catalog.phase as? RoomCatalog.Phase.Failed)?.error
            }
            val paging = model.paging(catalog)
            // The saved-messages row is offered only in the unfiltered All register once it has settled.
            val place = folder == null && !model.filters.value.narrows() && !skeleton && error == null
            val saved = model.savedRow.shown(model.context.telegramSaved.state.value).takeIf { place }
            val offered = place && saved == null && model.context.telegramSaved.offered.value
            // A pending next page may still bring rows, so the list is not called empty while
            // paging.more holds.
            val empty = when {
                rows.isNotEmpty() || saved != null || offered || skeleton || error != null ||
                    paging.more -> null
                // Filters are checked before the folder, so an empty filtered folder reports
                // Filtered.
                model.filters.value.appliedCount > 0 -> RegisterEmpty.Filtered
                folder != null -> RegisterEmpty.Folder
                else -> RegisterEmpty.All
            }
            // The digest is a row of the All register only, and only without applied filters.
            val replies = model.replies.state.value.takeIf {
                folder == null &&
                    model.filters.value.appliedCount == 0 && it.latest != null
            }
            return RegisterView(rows, skeleton, error, empty, paging, folder, replies, saved, offered)
        }

        // Sorting only reorders; every other applied facet narrows the rows.
        private fun RoomFilters.narrows(): Boolean =
            applied.any { it != RoomFilters.Facet.Sort }
    }
}

/** Why the register holds no rows. */
enum class RegisterEmpty {
    /** Nothing to show without a folder or applied filters. */
    All,

    /** Applied filters leave no rows. */
    Filtered,

    /** A custom folder shows no rooms. */
    Folder,
}
