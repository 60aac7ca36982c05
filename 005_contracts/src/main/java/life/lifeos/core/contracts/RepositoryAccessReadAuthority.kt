/*
 * Models read authority as an open set: two known values plus an Unknown that carries any other
 * string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryAccessReadAuthoritySerializer::class)
sealed interface RepositoryAccessReadAuthority {
  val raw: String

  data object Personal : RepositoryAccessReadAuthority {
    override val raw: String = "personal"
  }

  data object Organization : RepositoryAccessReadAuthority {
    override val raw: String = "organization"
  }

  /**
   * Unknown keeps the unrecognised text as raw, so it survives being written back out.
   */
  data class Unknown(override val raw: String) : RepositoryAccessReadAuthority

  companion object {
    val known: List<RepositoryAccessReadAuthority> = listOf(Personal, Organization)

    /**
     * Matching is exact and case-sensitive: "personal" gives Personal, but "Personal" gives
     * Unknown("Personal").
     */
    fun of(raw: String): RepositoryAccessReadAuthority =
      known.firstOrNull { entry -> entry.raw == raw } ?: Unknown(raw)

  }
}
