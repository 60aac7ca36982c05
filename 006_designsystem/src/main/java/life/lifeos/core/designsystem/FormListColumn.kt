package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Single reading column for form content. Inside a modal sheet it fills the width;
 * elsewhere it uses the capped [formColumn]. The horizontal inset is the sheet's
 * gutter beyond [Spacing.step4].
 */
@Composable
fun Modifier.formListColumn(): Modifier {
    val fill = if (LocalSheetKind.current == SheetKind.Modal) fillMaxWidth() else formColumn()
    // Outside any sheet the inset is zero; inside one, only the gutter's excess over Step4 is
    // added as padding.
    return fill.padding(horizontal = (LocalSheetKind.current?.let { it.gutter } ?: Spacing.step4) - Spacing.step4)
}
