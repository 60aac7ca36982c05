package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Role of one line in a repository diff hunk. */
@Serializable(with = RepositoryDiffLineKindSerializer::class)
sealed interface RepositoryDiffLineKind {
  /** Wire-format value (forward-compatible). */
  val raw: String

  /** Unchanged line. */
  data object Context : RepositoryDiffLineKind {
    /**
     * These raw strings are the wire format; renaming one makes existing data decode as Unknown.
     */
    override val raw = "context"
  }

  /** Added line. */
  data object Added : RepositoryDiffLineKind {
    override val raw = "added"
  }

  /** Removed line. */
  data object Removed : RepositoryDiffLineKind {
    override val raw = "removed"
  }

  /** Hunk header. */
  data object Header : RepositoryDiffLineKind {
    override val raw = "header"
  }

  /** A value this build does not model. */
  data class Unknown(override val raw: String) : RepositoryDiffLineKind

  /**
   * Matching is exact and case-sensitive; an unmatched string becomes Unknown, which keeps its raw
   * text so it encodes back unchanged.
   */
  companion object {
    /** Known values; [Unknown] covers anything else. */
    val known: List<RepositoryDiffLineKind> = listOf(Context, Added, Removed, Header)

    /** Resolves [raw] to a known value, or [Unknown] to keep it forward-compatible. */
    fun of(raw: String): RepositoryDiffLineKind =
      known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }
}
