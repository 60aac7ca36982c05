/*
 * Builds a room-list preview text in the tint's line color, then recolors the name span with the
 * tint's name color.
 */
package life.lifeos.feature.roomlist.list

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

object PreviewLine {
    fun of(name: String?, line: String, tint: PreviewTint): AnnotatedString =
        buildAnnotatedString {
            withStyle(SpanStyle(color = tint.line)) { append(line) }
            // indexOf finds only the first match, so a repeated name is highlighted once, and a
            // null or absent name leaves the line in one color.
            val start = if (name == null) -1 else line.indexOf(name)
            if (name != null && start >= 0) {
                addStyle(
                    SpanStyle(color = tint.name),
                    start = start,
                    end = start + name.length,
                )
            }
        }
}
