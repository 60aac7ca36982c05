package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Delegation granted to an external agent. Open shape: unrecognized raw values are kept as [Unknown].
 */
@Serializable(with = ExternalAgentDelegationSerializer::class)
sealed interface ExternalAgentDelegation {
  val raw: String

  /** No delegation granted. */
  data object Absent : ExternalAgentDelegation {
    /**
     * Wire value is "none", not the object's name.
     */
    override val raw: String = "none"
  }

  data object Questions : ExternalAgentDelegation {
    override val raw: String = "questions"
  }

  data object Tasks : ExternalAgentDelegation {
    override val raw: String = "tasks"
  }

  data class Unknown(override val raw: String) : ExternalAgentDelegation

  companion object {
    val known: List<ExternalAgentDelegation> = listOf(Absent, Questions, Tasks)

    /**
     * Exact, case-sensitive match on raw; any other text becomes Unknown instead of failing, so it
     * can be written back unchanged.
     */
    fun of(raw: String): ExternalAgentDelegation = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

  }
}
