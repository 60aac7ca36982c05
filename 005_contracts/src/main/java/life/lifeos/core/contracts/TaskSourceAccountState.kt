/*
 * Models account lifecycle states as fixed singletons plus an Unknown wrapper, so every raw string
 * maps to some state.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = TaskSourceAccountStateSerializer::class)
sealed interface TaskSourceAccountState {
  val raw: String

  data object Connecting : TaskSourceAccountState { override val raw = "connecting" }
  data object Connected : TaskSourceAccountState { override val raw = "connected" }
  data object ReauthRequired : TaskSourceAccountState { override val raw = "reauth_required" }
  data object Releasing : TaskSourceAccountState { override val raw = "releasing" }
  data class Unknown(override val raw: String) : TaskSourceAccountState

  companion object {
    val known: List<TaskSourceAccountState> =
      listOf(Connecting, Connected, ReauthRequired, Releasing)

    /**
     * Matches raw against known in list order, so an unmatched string such as "paused" becomes
     * Unknown("paused") and keeps its text.
     */
    fun of(raw: String): TaskSourceAccountState =
      known.firstOrNull { it.raw == raw } ?: Unknown(raw)

  }
}
