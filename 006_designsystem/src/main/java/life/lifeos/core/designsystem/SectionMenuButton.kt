package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/**
 * A section title row's end action: a button showing [label] under the test tag
 * [testId] that runs [onClick].
 *
 * [testId] defaults to the navigation drawer's open tag.
 */
@Immutable
data class SectionMenuButton(
    val label: String,
    val testId: String = "navigation-drawer-open",
    val onClick: () -> Unit,
)
