package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/**
 * The strip's content as one value: the items in order, the caption stops
 * keyed by position, and the optional add action.
 */
@Immutable
class SourceStripSpec<ID>(
    val items: List<TabBarItem<ID>>,
    val stops: Map<Int, CaptionStop<ID>>,
    val add: StripAction?,
)
