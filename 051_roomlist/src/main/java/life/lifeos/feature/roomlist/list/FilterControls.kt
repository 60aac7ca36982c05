/*
 * Builds the rows of the room filter sheet and its sort sub-screen as stateless Compose views.
 * Each row computes a new RoomFilters from the current one and hands it to onChange, so the caller
 * owns the state and must feed the result back as the next value. The sort row only calls
 * onOpenSort, and the chosen order comes back through SortChoice's onPick.
 */
package life.lifeos.feature.roomlist.list

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomFilters
import life.lifeos.core.sync.RoomKind
import life.lifeos.core.sync.RoomSort

/**
 * The filter sheet's rows: one check per room kind (agents only when the list has them), the
 * unread-only and awaiting-reply switches, and the sort row that opens [SortChoice].
 */
@Composable
fun FilterControls(value: FilterView, onChange: (RoomFilters) -> Unit, onOpenSort: () -> Unit) {
    val words = FilterText(LocalLocalizer.current)
    val filters = value.filters
    Column {
        // The Agents kind is skipped unless listsAgents is set, so a list without agents never
        // shows a check for them; the other kinds follow the enum's order.
        RoomKind.entries.filter { it != RoomKind.Agents || value.listsAgents }.forEach { kind ->
            val on = kind in filters.kinds
            // Tapping a kind toggles its membership: a checked kind is removed from the set and an
            // unchecked one is added. A set holding only this kind becomes empty, since nothing
            // here keeps at least one kind checked.
            ListRow(
                title = words.kindRow(kind),
                testId = "filters-kind-${kind.name.lowercase()}",
                onClick = { onChange(filters.copy(kinds = if (on) filters.kinds - kind else filters.kinds + kind)) },
                trailing = RowTrailing.Check(on),
            )
        }
        // Both the row tap and the switch set unreadOnly: the tap flips the stored flag, while the
        // switch passes on the value it reports.
        ListRow(
            title = words.label(RoomFilters.Facet.UnreadOnly, filters),
            testId = "filters-unread",
            onClick = { onChange(filters.copy(unreadOnly = !filters.unreadOnly)) },
            trailing = RowTrailing.Switch(filters.unreadOnly) { onChange(filters.copy(unreadOnly = it)) },
        )
        ListRow(
            title = words.label(RoomFilters.Facet.AwaitingReplyOnly, filters),
            testId = "filters-awaiting-reply",
            onClick = { onChange(filters.copy(awaitingReplyOnly = !filters.awaitingReplyOnly)) },
            trailing = RowTrailing.Switch(filters.awaitingReplyOnly) { onChange(filters.copy(awaitingReplyOnly = it)) },
        )
        ListRow(
            title = text(StringKeys.messengerFiltersGroupSort),
            testId = "filters-sort",
            onClick = onOpenSort,
            trailing = RowTrailing.Value(words.sortRow(filters.sort), chevron = true),
        )
    }
}

/** The sort sub-screen: one row per order, the current one ticked. */
@Composable
fun SortChoice(sort: RoomSort, onPick: (RoomSort) -> Unit) {
    val words = FilterText(LocalLocalizer.current)
    Column {
        // Every order is listed, and only the one equal to sort gets a tick. Picking the ticked
        // order still calls onPick.
        RoomSort.entries.forEach { option ->
            ListRow(
                title = words.sortRow(option),
                testId = "filters-sort-${option.name.lowercase()}",
                onClick = { onPick(option) },
                trailing = RowTrailing.Check(option == sort),
            )
        }
    }
}
