package life.lifeos.core.artifacts

/**
 * The selection a pick list is showing: its test id, the chosen value, and what to call
 * when a value is picked.
 */
private class SelectPick(
    val testId: String,
    val chosen: String,
    val onPick: (String) -> Unit,
)
