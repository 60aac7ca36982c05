package life.lifeos.core.sync

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The timeline state, epoch counter and persist callback that a gap recovery works against.
 */
class GapWindow(
    val state: MutableStateFlow<TimelineState?>,
    val epoch: AtomicInteger,
    val persist: () -> Unit,
)
