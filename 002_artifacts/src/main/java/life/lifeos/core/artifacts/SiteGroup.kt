package life.lifeos.core.artifacts

/**
 * One connected set of linked site documents, built by SiteGroups.make.
 */
data class SiteGroup(
  /** The primary id: the index page, else the single entry nothing links to, else the
   * earliest document in document order. */
  val rootId: String,
  /** Sorted into document order; no duplicates; never empty. */
  val memberIds: List<String>,
)
