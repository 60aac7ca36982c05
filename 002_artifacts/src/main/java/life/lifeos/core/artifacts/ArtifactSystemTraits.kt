package life.lifeos.core.artifacts

/**
 * What the current platform can achieve.
 */
internal object ArtifactSystemTraits {
  /** The host can put up a native share sheet. */
  val canShare: Boolean = false

  /** The host can save media into the user's gallery. */
  val hasGallery: Boolean = false
}
