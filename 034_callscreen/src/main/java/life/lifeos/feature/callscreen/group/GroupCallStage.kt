package life.lifeos.feature.callscreen.group

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.groupcalls.GroupCall
import life.lifeos.core.groupcalls.GroupCallTile

/** The call body: a spotlight tile plus a filmstrip of the other tiles while there is a spotlight,
 *  otherwise an even grid of all tiles. */
@Composable
fun GroupCallStage(
    call: GroupCall,
    video: (@Composable (GroupCallTile, Modifier) -> Unit)?,
    modifier: Modifier = Modifier,
) {
    val spotlight = call.spotlight
    val tiles = call.tiles
    // Latched by the spotlight tile's callback to switch the stage to the grid; resets whenever the
    // spotlight changes or clears.
    val spotlightId = spotlight?.id
    var spotlightRendered by remember(spotlightId) { mutableStateOf(false) }
    Column(
        modifier = modifier.fillMaxSize().testTag("group-call-stage"),
        verticalArrangement = Arrangement.spacedBy(GroupCallLayout.GAP),
    ) {
        if (spotlight != null && !spotlightRendered) {
            // Weight makes the spotlight take whatever height the strip leaves.
            GroupCallTileView(spotlight, video, modifier = Modifier.weight(1f).fillMaxWidth(), options = TileOptions(onGrid = { spotlightRendered = true }))
            // Every tile except the spotlight goes to the strip, matched by id, so the spotlighted
            // participant never appears twice.
            TileStrip(tiles.filterNot { it.id == spotlight.id }, video)
        } else {
            TileGrid(tiles, video, modifier = Modifier.weight(1f))
        }
    }
}

/** An even tile grid: it measures the stage and derives one tile size from {@link GroupCallLayout} so every
 *  tile is identical. When the tiles don't fit, it falls back to a scrollable lazy grid. */
@Composable
private fun TileGrid(
    tiles: List<GroupCallTile>,
    video: (@Composable (GroupCallTile, Modifier) -> Unit)?,
    modifier: Modifier,
) {
    val wide = LocalWindowWidthClass.current.isRegular
    // Columns depend only on tile count and width class, not on measured space, so the fitted and
    // lazy grids use the same count.
    val cols = GroupCallLayout.columns(tiles.size, wide)
    BoxWithConstraints(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        val sz = GroupCallLayout.tile(SceneSpace(maxWidth, maxHeight), tiles.size, wide)
        val options = TileOptions(small = sz.small)
        if (sz.fits) {
            // Every tile fits: a plain grid with no scroll.
            FittedGrid(tiles.chunked(cols), video, sz, options)
        } else {
            LazyVerticalGrid(
                columns = GridCells.Fixed(cols),
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(GroupCallLayout.GAP),
                horizontalArrangement = Arrangement.spacedBy(GroupCallLayout.GAP),
            ) {
                // Lazy layouts reject duplicate keys, so tile ids must be unique within the list.
                items(tiles, key = { it.id }) { tile ->
                    GroupCallTileView(tile, video, Modifier.size(sz.width, sz.height), options = options)
                }
            }
        }
    }
}

/** Rows laid out for real — a `Column` of `Row`s — so only as many rows as actually exist take height,
 *  each tile pinned to the computed size. */
@Composable
private fun FittedGrid(
    rows: List<List<GroupCallTile>>,
    video: (@Composable (GroupCallTile, Modifier) -> Unit)?,
    sz: TileSize,
    options: TileOptions,
) {
    Column(verticalArrangement = Arrangement.spacedBy(GroupCallLayout.GAP)) {
        rows.forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(GroupCallLayout.GAP), verticalAlignment = Alignment.Top) {
                row.forEach { tile ->
                    key(tile.id) { GroupCallTileView(tile, video, Modifier.size(sz.width, sz.height), options = options) }
                }
            }
        }
    }
}

/** The filmstrip under the spotlight: the other tiles in a horizontally scrolling, centered row. Nothing
 *  when there is no one besides the spotlight. */
@Composable
private fun TileStrip(tiles: List<GroupCallTile>, video: (@Composable (GroupCallTile, Modifier) -> Unit)?) {
    // Returning before the LazyRow emits no child, so the parent Column adds no gap below the
    // spotlight.
    if (tiles.isEmpty()) return
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(GroupCallLayout.GAP, Alignment.CenterHorizontally),
    ) {
        items(tiles, key = { it.id }) { tile ->
            GroupCallTileView(tile, video, Modifier, options = TileOptions(small = true))
        }
    }
}
