package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/**
 * The optional inline link on a HelperCard body: its label, a test id and
 * the action it runs.
 */
@Immutable
public data class HelperCardLink(
    val label: String,
    val testId: String,
    val open: () -> Unit,
)
