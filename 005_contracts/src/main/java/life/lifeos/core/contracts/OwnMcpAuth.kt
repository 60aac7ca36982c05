package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * The auth mechanisms for a user-registered MCP server. Open, like the other
 * enums: a raw value this build does not know decodes as [Unknown].
 */
@Serializable(with = OwnMcpAuthSerializer::class)
sealed interface OwnMcpAuth {
  val raw: String

  /** A mechanism this build does not recognise. */
  data class Unknown(override val raw: String) : OwnMcpAuth

  /** No credential. */
  data object Absent : OwnMcpAuth { override val raw = "none" }

  /** A secret credential. */
  data object Secret : OwnMcpAuth { override val raw = "secret" }

  /** OAuth. */
  data object Oauth : OwnMcpAuth { override val raw = "oauth" }

  companion object {
    /**
     * A new mechanism must be added here too, or of() decodes its raw value as Unknown.
     */
    val known: List<OwnMcpAuth> = listOf(Absent, Secret, Oauth)
    /**
     * Exact, case-sensitive match; any other string is kept as Unknown with its raw value.
     */
    fun of(raw: String): OwnMcpAuth = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }
}
