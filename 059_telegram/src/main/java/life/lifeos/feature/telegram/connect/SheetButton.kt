package life.lifeos.feature.telegram.connect

/** A button on the sheet. */
internal class SheetButton(
    val title: String,
    val testId: String,
    val onClick: () -> Unit,
    val enabled: Boolean = true,
    val busy: Boolean = false,
)
