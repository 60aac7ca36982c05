package life.lifeos.core.designsystem

/**
 * How a banner sits in its surface's layout.
 */
enum class BannerPlacement {
  /** Below its subject. */
  Below,

  /** Beside its host control. */
  Beside,

  Flowing,

  Inside,
}
