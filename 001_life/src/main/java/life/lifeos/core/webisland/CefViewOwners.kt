package life.lifeos.core.webisland

/**
 * Remembers which owner is open on which path. The current path is the
 * one belonging to the owner registered first among those still open
 * last in order, so a closing owner only changes it when it was the last.
 */
class CefViewOwners {
  private val paths = mutableMapOf<Any, String?>()

  /** The path of the most recently registered owner still open, if it has one. */
  val currentPath: String?
    get() = paths.values.lastOrNull()

  val isEmpty: Boolean
    get() = paths.isEmpty()

  /** Records that [owner] is open on [path]. */
  fun register(owner: Any, path: String?) {
    paths[owner] = path
  }

  /** Records that [owner] has closed. */
  fun unregister(owner: Any) {
    paths.remove(owner)
  }

  fun clear() {
    paths.clear()
  }
}
