package life.lifeos.feature.telegram.list

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** The Connecting/failed connection flags the offline row reads, so one composable call carries them as a field.
 *  Both start false. */
class ListStatus {
    /** The session is connecting or reconnecting; flips the offline row into its Connecting state. */
    var connecting by mutableStateOf(false)
    /** The connection failed; flips the row into its failed state. */
    var failed by mutableStateOf(false)
}
