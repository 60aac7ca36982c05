package life.lifeos.feature.telegramchat.media

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role

import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.TileShape

/**
 * Tiles per grid row; the chunking, the index arithmetic and the padding of a short final row all
 * depend on it.
 */
private const val COLUMNS = 2

/**
 * Renders a media group ([album]) as a grid of tiles, [COLUMNS] per row.
 *
 * Opening any tile starts the viewer at that member with the rest of the
 * album. If any member is not visual, the album falls back to a plain
 * column of [MessageMediaView] cards.
 */
@Composable
fun AlbumView(album: List<TelegramMessage>) {
    // Messages without media are dropped here, so every later index counts only media members. An
    // empty album passes the check below, because all() is true on an empty list.
    val members = album.filter { it.media != null }
    if (!members.all { MediaFormat.isVisual(it.media) }) {
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.step1)) {
            for (member in members) MessageMediaView(member, emptyList())
        }
        return
    }

    // Holds the index of the opened tile, or null while the viewer is closed. It is remembered
    // across recompositions.
    var viewing by remember { mutableStateOf<Int?>(null) }

    Column(
        modifier = Modifier.width(Metrics.bubbleMaxWidth).testTag("telegram-album"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
    ) {
        // This is the number of members beyond what albumTiles allows. For example, with 9 members
        // and albumTiles(9) returning 6, it is 3 and the sixth tile shows "+3".
        val hiddenCount = members.size - MediaFormat.albumTiles(members.size)
        // At most six tiles are shown; the sixth one carries the hidden count.
        members.take(6).chunked(COLUMNS).forEachIndexed { rowIndex, row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
                verticalAlignment = Alignment.Top,
            ) {
                // The position is rowIndex * COLUMNS + columnIndex. For example, row 2, column 1
                // gives 5, the sixth tile.
                row.forEachIndexed { columnIndex, member ->
                    val index = rowIndex * COLUMNS + columnIndex
                    // Only the sixth tile, index 5, ever gets the overlay, matching take(6) above.
                    val overflow = index == 5 && hiddenCount > 0
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                        // Exposes this member's mediaRevision to the tile view through
                        // LocalMediaRevision.
                        CompositionLocalProvider(LocalMediaRevision provides member.mediaRevision) {
                            // This cannot fail, because the filter at the top keeps only members
                            // whose media is non-null.
                            val media = requireNotNull(member.media)
                            VisualMediaView(
                                media = media,
                                shape = VisualShape.Tile,
                                onOpen = { viewing = index },
                            )
                        }
                        // The overlay sits on top of the tile and opens the viewer at the same
                        // index as the tile beneath it.
                        if (overflow) HiddenCount(count = hiddenCount) { viewing = index }
                    }
                }
                // Pad a short final row so a lone tile keeps half the width.
                if (row.size < COLUMNS) {
                    for (empty in 0 until COLUMNS - row.size) Spacer(Modifier.weight(1f))
                }
            }
        }
    }

    // A local copy lets the compiler smart-cast the delegated state to a non-null Int.
    val start = viewing
    if (start != null) {
        // Every member has media, so no member is dropped and viewer positions line up with tile
        // indices, including members past the sixth.
        val items = members.mapNotNull { member ->
            member.media?.let { ViewedMedia(member, it) }
        }
        MediaViewerView(items = items, start = start, onClose = { viewing = null })
    }
}

@Composable
private fun BoxScope.HiddenCount(count: Int, onOpen: () -> Unit) {
    // The scrim fills the tile's box, is clipped to the tile shape, and is clickable as a button.
    Box(
        modifier = Modifier
            .matchParentSize()
            .clip(TileShape)
            .background(Palette.scrim)
            .clickable(role = Role.Button, onClick = onOpen)
            .testTag("telegram-album-more"),
        contentAlignment = Alignment.Center,
    ) {
        LifeOSText(text = "+$count", style = TextStyle.Title, color = Palette.panelInk)
    }
}
