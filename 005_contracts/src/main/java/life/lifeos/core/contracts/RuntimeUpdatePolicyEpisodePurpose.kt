/*
 * Models an open set of purposes: two fixed singletons plus an Unknown case that keeps whatever
 * raw string arrived, so decoding never fails on unfamiliar values.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeUpdatePolicyEpisodePurposeSerializer::class)
sealed interface RuntimeUpdatePolicyEpisodePurpose {
  val raw: String

  data object Backup : RuntimeUpdatePolicyEpisodePurpose {
    override val raw: String = "backup"
    }

  data object Update : RuntimeUpdatePolicyEpisodePurpose {
    override val raw: String = "update"
    }

  /**
   * Forward-compatible fallback for values that are not in [known].
   */
  data class Unknown(override val raw: String) : RuntimeUpdatePolicyEpisodePurpose

  companion object {
    val known: List<RuntimeUpdatePolicyEpisodePurpose> = listOf(
      Backup,
      Update,
      )

    /**
     * Matches by exact, case-sensitive equality, so "Backup" finds no match and becomes
     * Unknown("Backup").
     */
    fun of(raw: String): RuntimeUpdatePolicyEpisodePurpose =
      known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }
}
