/*
 * Lays out work cards in a grid whose column count depends on the available width. LibraryGrid
 * turns each work into a WorkCard whose open action passes back that work, and WorkColumns builds
 * plain rows of tiles through its index callback. All tiles are composed at once.
 */
package life.lifeos.feature.studio.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Spacing
import life.lifeos.feature.studio.model.Work
import kotlin.math.ceil

/**
 * Affiche les œuvres sur plusieurs colonnes, dans une Column de rangées
 * simples (non lazy).
 */
@Composable
internal fun LibraryGrid(
    works: List<Work>,
    media: ArtifactServices,
    onOpen: (Work) -> Unit,
    onRetry: () -> Unit,
) {
    WorkColumns(count = works.size) { index, modifier ->
        val work = works[index]
        WorkCard(
            work = work,
            media = media,
            actions = WorkCardActions(
                open = { onOpen(work) },
                retry = onRetry,
            ),
            modifier = modifier,
        )
    }
}

/**
 * The caller draws each tile for an index and must apply the given modifier, since its weight is
 * what gives each tile an equal share of the row.
 */
@Composable
internal fun WorkColumns(
    count: Int,
    tile: @Composable (index: Int, modifier: Modifier) -> Unit,
) {
    // maxWidth is read from these constraints. For example, with 700 width, a 16 gap and a 320
    // max, ceil(716 / 336) gives 3 columns, so each tile is (700 − 32) / 3 ≈ 223.
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Smallest column count that keeps each tile within
        // studioWorkMaxWidth, counting the gaps between tiles.
        val columns = ceil(
            (maxWidth + Spacing.step3) /
                (Metrics.studioWorkMaxWidth + Spacing.step3),
        ).toInt()
            .coerceAtLeast(1)
        // For example, 7 items in 3 columns are split into rows [0,1,2], [3,4,5] and [6]. A count
        // of 0 gives an empty Column.
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.step3)) {
            (0 until count).chunked(columns).forEach { rowIndexes ->
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
                    verticalAlignment = Alignment.Top,
                ) {
                    rowIndexes.forEach { index ->
                        tile(index, Modifier.weight(1f))
                    }
                    // Fill the last row so its tiles keep the same width.
                    repeat(columns - rowIndexes.size) {
                        // In the row [6], two spacers take the unused weight, so tile 6 keeps a
                        // third of the width.
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}
