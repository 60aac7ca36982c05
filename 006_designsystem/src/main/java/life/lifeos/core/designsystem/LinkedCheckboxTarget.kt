package life.lifeos.core.designsystem

/** Цель линкованного чекбокса: части подписи, test id и переключатель. */
class LinkedCheckboxTarget(
    val parts: List<CheckboxLabelPart>,
    val testId: String,
    val toggle: (Boolean) -> Unit,
)
