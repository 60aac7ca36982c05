package life.lifeos.core.artifacts

/**
 * What is remembered about site opens, keyed by intent.
 */
interface SiteIntents {
  /**
   * The key for [intent].
   */
  fun key(intent: String): String

  /**
   * Settles [intent].
   */
  fun settle(intent: String)
}
