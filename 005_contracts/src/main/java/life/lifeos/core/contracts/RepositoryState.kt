package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * RepositoryState. Open enum on the wire, exhaustive in consumer code.
 *
 * An unrecognised raw value deserialises to [Unknown] rather than throwing — the value an
 * upgraded enum gains but an old client has not yet heard of.
 */
@Serializable(with = RepositoryStateSerializer::class)
public sealed interface RepositoryState {
  /** The raw string exactly as it appears in the JSON. */
  public val raw: String

  /** pending */
  public data object Pending : RepositoryState {
    /**
     * Each raw value must be unique and match the wire string exactly. Serialising writes raw
     * back, so an Unknown value round-trips unchanged.
     */
    override val raw: String = "pending"
  }

  /** active */
  public data object Active : RepositoryState {
    override val raw: String = "active"
  }

  /** degraded */
  public data object Degraded : RepositoryState {
    override val raw: String = "degraded"
  }

  /** reauth_required */
  public data object ReauthRequired : RepositoryState {
    override val raw: String = "reauth_required"
  }

  /** suspended */
  public data object Suspended : RepositoryState {
    override val raw: String = "suspended"
  }

  /** releasing */
  public data object Releasing : RepositoryState {
    override val raw: String = "releasing"
  }

  /** removed */
  public data object Removed : RepositoryState {
    override val raw: String = "removed"
  }

  /** A value this client version does not recognise. [raw] is the wire string verbatim. */
  public data class Unknown(override val raw: String) : RepositoryState

  /**
   * A new state object must also be listed in [known], or [of] resolves its wire string to
   * Unknown. Matching is exact and case-sensitive, so "Active" becomes Unknown("Active").
   */
  public companion object {
    /** The recognised values known to this client. */
    public val known: List<RepositoryState> =
      listOf(Pending, Active, Degraded, ReauthRequired, Suspended, Releasing, Removed)

    /** Resolve a wire string; unrecognised values become [Unknown]. */
    public fun of(raw: String): RepositoryState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

  }
}
