package life.lifeos.core.shell.ui

import androidx.compose.runtime.Composable
import life.lifeos.core.featurekit.sources.ChatPlace
import life.lifeos.core.featurekit.sources.ChatSourceSelection
import life.lifeos.core.featurekit.sources.ShownSource
import life.lifeos.core.featurekit.sources.SourcePick

/** The shown sources, the current pick and selection, and the place preview. */
class RootPlaces(
    val shown: List<ShownSource>,
    val pick: SourcePick,
    val selection: ChatSourceSelection,
    /** Composes the preview of a chat place. */
    val preview: @Composable (ChatPlace) -> Unit,
)
