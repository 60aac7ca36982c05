package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/** One queued message in [ChatQueue]: the entry [id] its actions act on and the [text] shown. */
@Immutable
class QueueItem(val id: String, val text: String)
