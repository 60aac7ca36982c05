package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open enumeration of where an approved secret is to be bound. Values this
 * client does not know surface as [Unknown], carrying the wire string.
 */
@Serializable(with = SecretRequestTargetKindSerializer::class)
sealed interface SecretRequestTargetKind {
  /** The wire string. */
  val raw: String

  /** An agent variable. */
  data object AgentVariable : SecretRequestTargetKind {
    /**
     * This string is the wire value. Changing it makes previously sent strings decode as Unknown.
     */
    override val raw = "agent-variable"
  }

  /** An owner secret label. */
  data object OwnerSecretLabel : SecretRequestTargetKind {
    override val raw = "owner-secret-label"
  }

  /** A task source key. */
  data object TaskSourceKey : SecretRequestTargetKind {
    override val raw = "task-source-key"
  }

  /** An Own MCP header. */
  data object OwnMcpHeader : SecretRequestTargetKind {
    override val raw = "own-mcp-header"
  }

  /** A wire string this client doesn't model, kept verbatim. */
  data class Unknown(override val raw: String) : SecretRequestTargetKind

  /**
   * Matching is exact and case-sensitive, so of("agent-variable") gives AgentVariable but
   * of("Agent-Variable") gives Unknown("Agent-Variable"). Either way, raw returns the input
   * unchanged.
   */
  companion object {
    /** The modelled cases. */
    val known: List<SecretRequestTargetKind> = listOf(OwnerSecretLabel, OwnMcpHeader, TaskSourceKey, AgentVariable)

    /** Classify a wire string, preserving an unknown one verbatim. */
    fun of(raw: String): SecretRequestTargetKind = known.find { it.raw == raw } ?: Unknown(raw)
  }
}
