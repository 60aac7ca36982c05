/*
 * Holds the pill and line colours and the header shape for drawing a table.
 */
package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

internal class TableGround(val pill: Color, val line: Color, val head: Shape)
