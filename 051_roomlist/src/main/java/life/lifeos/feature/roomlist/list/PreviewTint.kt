/*
 * Holds the two colors that PreviewLine applies: one for the line, one for the name.
 */
package life.lifeos.feature.roomlist.list

import androidx.compose.ui.graphics.Color

class PreviewTint(val line: Color, val name: Color)
