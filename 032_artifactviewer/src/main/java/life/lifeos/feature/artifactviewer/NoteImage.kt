/*
 * Holds a note's image bitmap together with its natural pixel size.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.ui.graphics.ImageBitmap
import life.lifeos.core.designsystem.PixelSize

class NoteImage(val bitmap: ImageBitmap, val natural: PixelSize)
