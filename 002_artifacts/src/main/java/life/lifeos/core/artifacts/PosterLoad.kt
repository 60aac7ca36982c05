/*
 * Holds a poster and a failure flag as Compose state; writes recompose any readers.
 */
package life.lifeos.core.artifacts

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class PosterLoad(initial: VideoPoster?) {
    var value by mutableStateOf(initial)
    var failed by mutableStateOf(false)
}
