package life.lifeos.core.livekitmedia

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

import life.lifeos.core.groupcalls.GroupCallNotice
import life.lifeos.core.groupcalls.MediaRoomEnd
import life.lifeos.core.groupcalls.MediaRoomEvent

/**
 * Call-event ownership: notices pass through continuously and at most one terminal end is
 * accepted. [leave] ends the event flow without an event.
 */
class SessionEvents {
  /**
   * Unlimited, so trySend fails only after close: a notice sent after end or leave is dropped.
   */
  private val channel = Channel<MediaRoomEvent>(Channel.UNLIMITED)
  private val finished = AtomicBoolean(false)

  val flow: Flow<MediaRoomEvent> = channel.receiveAsFlow()

  fun notice(notice: GroupCallNotice) {
    channel.trySend(MediaRoomEvent.Notice(notice))
  }

  /** Sends the end and closes the flow; false when the session was already ended or left. */
  fun end(end: MediaRoomEnd): Boolean {
    // Only the first end wins, even when called concurrently; an end after leave also returns
    // false.
    if (!finished.compareAndSet(false, true))
      return false
    channel.trySend(MediaRoomEvent.Ended(end))
    channel.close()
    return true
  }

  /** Closes the flow without an end event. */
  fun leave() {
    // Set unconditionally so a later end is refused; closing an already closed channel has no
    // effect.
    finished.set(true)
    channel.close()
  }
}
