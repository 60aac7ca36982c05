package life.lifeos.feature.callscreen

import kotlinx.coroutines.flow.Flow

/**
 * The description of one ongoing session: its [id], the [first] notice,
 * the stream of [notices], and the optional [leave] action, [watcher] and
 * [toggleMute] action.
 */
class OngoingSession(
  val id: String,
  val first: OngoingCallNotice,
  val notices: Flow<OngoingCallNotice?>,
  val leave: (suspend () -> Unit)? = null,
  val watcher: ServiceWatcher? = null,
  val toggleMute: (() -> Unit)? = null,
)
