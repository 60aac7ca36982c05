package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Hosting model of a repository.
 *
 * Open enum: an unknown server value is preserved.
 */
@Serializable(with = RepositoryHostingSerializer::class)
sealed interface RepositoryHosting {
  /**
   * Wire string; each known member needs a distinct one for of to round-trip.
   */
  val raw: String

  data object Cloud : RepositoryHosting { override val raw = "cloud" }

  data object SelfHosted : RepositoryHosting { override val raw = "self_hosted" }

  /** Unknown value preserved. */
  data class Unknown(override val raw: String) : RepositoryHosting

  /**
   * Unknown("cloud") built directly is not equal to Cloud; of never builds it.
   */
  companion object {
    /** The known members. */
    val known: List<RepositoryHosting> = listOf(Cloud, SelfHosted)
    /** Map a raw wire value to a member; unknown values are preserved. */
    fun of(raw: String): RepositoryHosting = known.find { it.raw == raw } ?: Unknown(raw)
  }
}
