/*
 * Builds a full-width section: an optional header, the caller's rows in their own full-width
 * column, then a Hairline inset by step4 when divided.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A titled list section: an optional [SectionHeader] for [title], the rows below it in a
 * full-width column, and, when [divided], a hairline closing the section.
 */
@Composable
fun SectionList(
    modifier: Modifier = Modifier,
    title: String? = null,
    divided: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        title?.let { SectionHeader(it) }
        // The rows get this inner column's scope, apart from the header and the hairline.
        Column(modifier = Modifier.fillMaxWidth(), content = content)
        if (divided) Hairline(inset = Spacing.step4)
    }
}
