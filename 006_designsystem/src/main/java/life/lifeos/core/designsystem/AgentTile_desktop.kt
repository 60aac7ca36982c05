/*
 * Loads agent tile artwork by file path and keeps each loaded painter in a process-wide cache.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import java.util.concurrent.ConcurrentHashMap

private val tiles = ConcurrentHashMap<String, Painter>()

@Composable
fun tileArt(art: TileArt, dark: Boolean): Painter {
    val path = "drawable-nodpi/lifeos_tile_${art.stem}_${if (dark) "dark" else "light"}.png"
    // Each stem has separate dark and light paths, so each theme variant gets its own cache entry.
    return tiles.getOrPut(path) { kitRaster(path, "agent_tile_missing") }
}
