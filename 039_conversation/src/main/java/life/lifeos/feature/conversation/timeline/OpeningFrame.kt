package life.lifeos.feature.conversation.timeline

import androidx.compose.foundation.layout.PaddingValues
import life.lifeos.feature.conversation.logic.TimelineItem

/** One list state: what to show, how it is padded, and whether it has settled. */
internal class OpeningFrame(
    val items: List<TimelineItem>,
    val padding: PaddingValues,
    val settled: Boolean,
)
