package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A titled card shell: an optional [SectionHeaderRow] for [title], and below it the
 * body in a full-width column surfaced with the given [tone].
 */
@Composable
fun SectionCard(
    modifier: Modifier = Modifier,
    title: String? = null,
    tone: SurfaceTone = SurfaceTone.Plain,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier applies to header and body together.
    Column(modifier = modifier) {
        if (title != null) {
            SectionHeaderRow(title, Modifier, HeaderExtras(), 0.dp)
        }
        // Only the body column gets the tone's surface; the header sits outside it, and
        // fillMaxWidth keeps the surface full width even when the content is narrow.
        Column(modifier = Modifier.fillMaxWidth().surface(tone), content = content)
    }
}
