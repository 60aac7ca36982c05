/*
 * Renders a checkbox list of rooms for choosing a folder's members and writes the selected room
 * ids into the caller-owned `chosen` state. FolderPicks keeps the search text itself, passes
 * rooms, `source.pinned` and that text to FolderPickList.of, and hands the resulting lists to
 * PickGroup, which draws one card of rows. Each row toggles its room id in `chosen`, so the count
 * caption and every checkbox recompose from that one shared state. Loading further rooms is left
 * to the source's `more` callback.
 */
package life.lifeos.feature.roomlist.folders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.avatarContent
import life.lifeos.core.featurekit.info
import life.lifeos.core.featurekit.roomKind
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomlist.rules.FolderPickList

/**
 * The room picks for a folder: a chosen count, an optional search, the rooms split into those already inside the
 * folder and the others when the source is grouped, and a load-more button when the source offers one.
 */
@Composable
fun FolderPicks(source: PickSource, chosen: MutableState<List<String>>) {
    val rooms = source.rooms
    // The query is remembered here, so it survives recomposition but starts empty again whenever
    // FolderPicks re-enters composition.
    val query = remember { mutableStateOf("") }

    // Recomputed on every recomposition from the current rooms, pins and query; nothing is cached
    // between passes.
    val grouped = FolderPickList.of(rooms, source.pinned, query.value)

    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        LifeOSText(text(StringKeys.foldersChats), TextStyle.LabelXl, color = Palette.ink)
        // Counts every chosen id, including ids whose rooms the current search hides.
        LifeOSText(text(StringKeys.foldersChosen, mapOf("count" to chosen.value.size)), TextStyle.CaptionRegular, modifier = Modifier.testTag("folder-picks-count"), color = Palette.inkMuted)

        if (rooms.isEmpty()) InfoNote(text(StringKeys.foldersEmptyChats))

        // The search field shows only when the room list calls for one.
        if (FolderPickList.showsSearch(rooms)) {
            SearchField(text(StringKeys.foldersSearch), query.value, { query.value = it }, "folder-picks-search")
        }

        // Headers appear only when the source asks for grouping and at least one room is inside.
        // Otherwise both lists are joined, inside first, into one headerless group, so a grouped
        // source with nothing inside looks ungrouped.
        if (source.grouped && grouped.inside.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(Spacing.step4)) {
                PickGroup(title = text(StringKeys.foldersInFolder), rooms = grouped.inside, chosen = chosen)
                PickGroup(title = text(StringKeys.foldersOthers), rooms = grouped.outside, chosen = chosen)
            }
        } else {
            PickGroup(title = null, rooms = grouped.inside + grouped.outside, chosen = chosen)
        }

        // Shown below the groups, so it appears after any rooms that are still listed.
        if (grouped.nothingFound) InfoNote(text(StringKeys.foldersNothingFound), modifier = Modifier.testTag("folder-picks-nothing"))

        // The button exists only while the source offers `more`, and its `loading` flag drives the
        // busy state.
        source.more?.let { more ->
            LifeOSButton(
                text(StringKeys.nativeRoomListLoadMore),
                "folder-picks-more",
                onClick = more.load,
                kind = ButtonKind.Text,
                busy = more.loading,
            )
        }
    }
}

/** One group of picks under an optional header; renders nothing when empty. */
@Composable
private fun PickGroup(title: String?, rooms: List<RoomEntry>, chosen: MutableState<List<String>>) {
    if (rooms.isEmpty()) return
    val l10n = LocalLocalizer.current
    // Reading the state here makes PickGroup recompose on each toggle, refreshing every checkbox.
    val picked = chosen.value
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        if (title != null) LifeOSText(title, TextStyle.Caption, color = Palette.inkMuted)
        SectionCard {
            // Each toggle reads `chosen.value` at click time rather than the `picked` snapshot.
            // Clicking adds the id if absent and removes it if present: with ["a"], clicking b
            // gives ["a","b"], then clicking a gives ["b"].
            rooms.forEach { entry ->
                SelectionRow(
                    entry.title,
                    entry.id in picked,
                    "folder-pick",
                    remember(chosen, entry) { { chosen.value = if (entry.id in chosen.value) chosen.value - entry.id else chosen.value + entry.id } },
                    subtitle = l10n.roomKind(entry.info),
                    mark = SelectionMarkKind.Checkbox,
                    avatar = entry.info.avatarContent,
                )
            }
        }
    }
}
