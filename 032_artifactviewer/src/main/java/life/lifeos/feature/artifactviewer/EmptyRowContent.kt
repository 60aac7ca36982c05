/*
 * A row-scoped slot lambda that emits nothing when invoked.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val emptyRowContent: @Composable RowScope.() -> Unit = {}
