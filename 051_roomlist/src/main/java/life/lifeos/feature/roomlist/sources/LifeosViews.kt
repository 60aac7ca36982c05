package life.lifeos.feature.roomlist.sources

import androidx.compose.runtime.Composable

/** Composable renderers for a [LifeosSource]: a column and a preview. */
class LifeosViews(
    val column: @Composable (LifeosSource) -> Unit,
    val preview: @Composable (LifeosSource, String?) -> Unit,
)
