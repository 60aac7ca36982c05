package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope

// Empty frame content slots
private val frameContentAt44: @Composable ColumnScope.() -> Unit = {}

/**
 * One stored instance, reused wherever this slot is passed; it emits nothing.
 */
private val frameContentAt56: @Composable ColumnScope.() -> Unit = {}
