package life.lifeos.core.artifacts

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * One run per key shared by its callers; torn down once the last of them stops listening.
 *
 * The work is owned by the shared scope, so a caller that leaves does not carry the shared
 * run away while others are still waiting on it.
 *
 * Once the **last** caller has left, a run that has not finished is cancelled: nobody is left
 * to use its result.
 *
 * The slot is released when the last caller leaves, not when the work ends.
 */
class SharedRuns<V>(private val scope: CoroutineScope) {

  /**
   * Holds the number of callers still awaiting this run; the caller that creates it counts as the
   * first.
   */
  private class Run<V>(val deferred: Deferred<V>) {
    var waiters = 1
  }

  private val runs = mutableMapOf<String, Run<V>>()

  /** Live slots. */
  val running: Int get() = synchronized(runs) { runs.size }

  fun waiters(key: String): Int = synchronized(runs) { runs[key]?.waiters ?: 0 }

  /** Cancels every live run and forgets all slots. */
  fun cancelAll() {
    val orphaned = synchronized(runs) {
      val all = runs.values.toList()
      runs.clear()
      all
    }
    orphaned.forEach { it.deferred.cancel() }
  }

  suspend fun value(key: String, start: suspend () -> V): V {
    val run = join(key, start)
    return try {
      run.deferred.await()
    } finally {
      // Runs whether the await returns, throws or the caller is cancelled, so the count always
      // drops.
      leave(key, run)
    }
  }

  private fun join(key: String, start: suspend () -> V): Run<V> {
    val run = synchronized(runs) {
      // A cancelled run is never joined; a fresh run takes over its slot.
      runs[key]?.takeIf { !it.deferred.isCancelled }?.let {
        it.waiters += 1
        return@join it
      }
      // Created while the map is held so no second caller can slip in under the same key, but
      // started only after it is released: a run must never begin before its slot is visible.
      val fresh = Run(scope.async(start = CoroutineStart.LAZY) { start() })
      runs[key] = fresh
      fresh
    }
    run.deferred.start()
    return run
  }

  private fun leave(key: String, run: Run<V>) {
    val abandoned = synchronized(runs) {
      run.waiters -= 1
      if (run.waiters > 0) return
      // The slot may already hold a newer run under the same key, which must stay.
      if (runs[key] === run) runs.remove(key)
      !run.deferred.isCompleted
    }
    // Cancelled outside the lock.
    if (abandoned) run.deferred.cancel()
  }
}
