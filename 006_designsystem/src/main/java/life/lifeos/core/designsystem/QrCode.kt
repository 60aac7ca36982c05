package life.lifeos.core.designsystem

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/**
 * Quiet zone width in modules, applied on every edge.
 */
private const val QUIET_ZONE = 4

/** Extra size added to each dark module so neighbouring modules leave no seams. */
private const val OVERLAP = 0.5f

/**
 * Draws [modules] as a QR code on paper, surrounded by a quiet zone of [QUIET_ZONE] modules,
 * with [label] as its content description.
 */
@Composable
fun QrCode(
    modules: QrModules,
    label: String,
    modifier: Modifier = Modifier,
) {
    val ink = Palette.qrInk
    val paper = Palette.qrPaper
    val side = Metrics.qrSize
    // Modules per edge, both quiet zones included; a side of 21 gives 29.
    val size = modules.side + QUIET_ZONE * 2

    Canvas(
        modifier =
            modifier
                .size(side)
                .clip(InlineCardShape)
                .semantics { contentDescription = label },
    ) {
        // this.size is the canvas size, since the local size is the module count. A 290 px canvas
        // over 29 modules gives 10 px.
        val module = this.size.width / size

        // Paper covers everything, so light modules and the quiet zone are never drawn.
        drawRect(paper)
        for (row in 0 until modules.side) {
            for (column in 0 until modules.side) {
                if (!modules.dark(row, column)) continue
                drawRect(
                    color = ink,
                    topLeft = Offset((column + QUIET_ZONE) * module, (row + QUIET_ZONE) * module),
                    size = Size(module + OVERLAP, module + OVERLAP),
                )
            }
        }
    }
}
