package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/**
 * The header of a sheet: title, optional subtitle and step badge, optional back callback,
 * test ids for the close and back buttons, an optional action and a list of tools.
 */
@Immutable
class SheetHead(
    val title: String,
    val subtitle: String? = null,
    val step: SheetStep? = null,
    val onBack: (() -> Unit)? = null,
    val closeTestId: String = "sheet-close",
    val backTestId: String = "sheet-back",
    val action: SheetAction? = null,
    val tools: List<SheetTool> = emptyList(),
)
