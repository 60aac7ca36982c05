package life.lifeos.core.artifacts

/** The bounds of a tree's live wiring. */
object UiLiveLimits {
  /** Queries one tree may declare. */
  const val QUERIES: Int = 8

  /** Mutations one tree may declare. */
  const val MUTATIONS: Int = 4

  /** Lower bound for a query's refresh interval. */
  const val LEAST_REFRESH: Double = 15.0
}
