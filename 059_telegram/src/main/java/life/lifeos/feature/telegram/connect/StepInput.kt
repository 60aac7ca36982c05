package life.lifeos.feature.telegram.connect

/**
 * A text field on the sheet, with an optional error shown under it.
 */
internal class StepInput(
    val value: String,
    val onType: (String) -> Unit,
    val testId: String,
    val error: String? = null,
)
