package life.lifeos.feature.organizations.support

import androidx.compose.runtime.Composable

/** The heading of a page: its title, test id, an optional subtitle and an optional bar. */
class PageHead(
    val title: String,
    val testId: String,
    /** An optional subtitle shown with the title. */
    val subtitle: String? = null,
    val bar: (@Composable () -> Unit)? = null,
)
