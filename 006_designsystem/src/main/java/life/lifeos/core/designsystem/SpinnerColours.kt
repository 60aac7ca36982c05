package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * The spinner's two tones.
 *
 * @property arc The lit arc's tone.
 * @property track The unlit ring beneath it.
 */
@Immutable
internal data class SpinnerColours(
    val arc: Color,
    val track: Color,
)
