package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/** Visual + structural configuration for a sheet. */
@Immutable
data class SheetStyle(
    val canvas: Boolean = false,

    val expanded: Boolean = false,

    val presentation: SheetPresentation = SheetPresentation.Auto,

    val width: ModalWidth = ModalWidth.M,

    /** Height tier (Fit / Tall / Full). Defaults from [expanded]
     *  (true → Tall, false → Fit); a caller wanting Full passes it explicitly. */
    val modalHeight: ModalHeight = if (expanded) ModalHeight.Tall else ModalHeight.Fit,
)
