package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * What a folder can offer past either end of its pages: a back step on the leading side, a create
 * action on the trailing side, and the colour each end fades out to. Null on a side keeps that end
 * empty.
 */
@Immutable
data class FolderStripEnds(
    val back: StripAction? = null,
    val add: StripAction? = null,
    val fade: Color = Color.Unspecified,
)
