package life.lifeos.feature.callscreen

/**
 * Receives whether the watched service is running, with an optional reason.
 */
fun interface ServiceWatcher {
  /**
   * The reason may be null, so the running flag alone must carry the state.
   */
  fun answered(running: Boolean, reason: String?)
}
