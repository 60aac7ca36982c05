/*
 * Keeps screen models keyed by route and role and builds each one on its first request. A model's
 * close callback runs when it is released on its own, when its route is no longer alive, or when
 * the store is cleared.
 */
package life.lifeos.core.featurekit.models

import life.lifeos.core.navigation.Route
import life.lifeos.core.observability.Logger

class ScreenModelStore(private val logger: Logger) {
  private val entries = linkedMapOf<ModelKey, Entry>()

  val size: Int get() = entries.size

  @Suppress("UNCHECKED_CAST")
  fun <T : Any> obtain(
    key: ModelKey,
    close: (T) -> Unit = {},
    create: () -> T,
  ): T {
    // Only a missing key runs create, so a later caller's close callback is ignored.
    val entry = entries.getOrPut(key) {
      val model = create()
      Entry(model, close = { close(model) })
    }
    return entry.model as T
  }

  // Releases models bound to routes that are no longer alive; route-less models are kept.
  fun retain(alive: Set<Route>) {
    entries.keys
      .filter { key -> key.route != null && key.route !in alive }
      .forEach(::release)
  }

  fun clear() {
    entries.keys.toList().forEach(::release)
  }

  fun release(key: ModelKey) {
    // Removing the entry before closing it drops the entry even when close throws.
    val entry = entries.remove(key) ?: return
    try {
      entry.close()
    } catch (failure: Exception) {
      logger.error("screen_model_close_failed", failure, mapOf("role" to key.role))
    }
  }

  private class Entry(val model: Any, val close: () -> Unit)
}
