package life.lifeos.feature.roomlist.list

import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomFilters
import life.lifeos.core.sync.RoomKind
import life.lifeos.core.sync.RoomSort

/** Localized labels for the filter facets (what the sheet shows). */
class FilterText(private val localizer: Localizer) {

    /** The canonical room-kind wording. */
    fun kind(kind: RoomKind): String = localizer.text(
        when (kind) {
            RoomKind.Direct -> StringKeys.messengerFiltersShowDirect_vPcT2i0
            RoomKind.Group -> StringKeys.messengerFiltersShowGroup_vPcT2i0
            RoomKind.Agents -> StringKeys.messengerFiltersShowAgents_vPcT2i0
        },
    )

    /** The canonical sort wording. */
    fun sort(sort: RoomSort): String = localizer.text(
        when (sort) {
            RoomSort.Recent -> StringKeys.messengerFiltersSortRecent_vPcT2i0
            RoomSort.Oldest -> StringKeys.messengerFiltersSortOldest_vPcT2i0
            RoomSort.Title -> StringKeys.messengerFiltersSortTitle_vPcT2i0
        },
    )

    /** A kind sheet row — Direct uses the direct-chats label, the rest reuse the kind wording. */
    fun kindRow(kind: RoomKind): String = when (kind) {
        // In sheet rows, Direct uses a different label from the chip text that kind() gives. Group
        // and Agents share that one wording.
        RoomKind.Direct -> localizer.text(StringKeys.messengerFiltersTypeDirectChats_vPcT2i0)
        RoomKind.Group -> kind(kind)
        RoomKind.Agents -> kind(kind)
    }

    /** A sort sheet row — Recent uses the newest-first label, the rest reuse the shared labels. */
    fun sortRow(sort: RoomSort): String = when (sort) {
        // In sheet rows, Recent reads as newest-first, while chips keep the shared sort() label.
        RoomSort.Recent -> localizer.text(StringKeys.messengerFiltersSortNewest_vPcT2i0)
        RoomSort.Oldest -> sort(sort)
        RoomSort.Title -> sort(sort)
    }

    /**
     * The Sort facet carries no value of its own, so its label follows filters.sort. Every other
     * facet ignores filters.
     */
    fun label(facet: RoomFilters.Facet, filters: RoomFilters): String = when (facet) {
        is RoomFilters.Facet.Kind -> kind(facet.kind)
        RoomFilters.Facet.UnreadOnly -> localizer.text(StringKeys.messengerFiltersUnreadOnly_vPcT2i0)
        RoomFilters.Facet.AwaitingReplyOnly -> localizer.text(StringKeys.messengerFiltersAwaitingReplyOnly_vPcT2i0)
        RoomFilters.Facet.Sort -> sort(filters.sort)
    }
}
