/*
 * Models the registry level as an open set: two known strings map to singleton objects, and any
 * other string is kept in Unknown instead of being rejected.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryRegistryEntryLevelSerializer::class)
sealed interface RepositoryRegistryEntryLevel {
  val raw: String

  data object Runtime : RepositoryRegistryEntryLevel {
    override val raw: String = "runtime"
  }

  data object Verified : RepositoryRegistryEntryLevel {
    override val raw: String = "verified"
  }

  data class Unknown(override val raw: String) : RepositoryRegistryEntryLevel

  companion object {
    val known: List<RepositoryRegistryEntryLevel> = listOf(Runtime, Verified)

    /**
     * The match is exact and case-sensitive, so "Verified" yields Unknown("Verified").
     */
    fun of(raw: String): RepositoryRegistryEntryLevel =
      known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }
}
