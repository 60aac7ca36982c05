/*
 * Insets a search field by step4 sideways and step2 vertically in a full-width band, handing the
 * field a fillMaxWidth modifier so it spans the inset width.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The band a screen's search field sits in, inset like the rows below it. [field] gets the
 * modifier that stretches the field across the band.
 */
@Composable
fun SearchBar(
    modifier: Modifier = Modifier,
    field: @Composable (Modifier) -> Unit,
) {
    Box(modifier.fillMaxWidth().padding(horizontal = Spacing.step4, vertical = Spacing.step2)) {
        field(Modifier.fillMaxWidth())
    }
}
