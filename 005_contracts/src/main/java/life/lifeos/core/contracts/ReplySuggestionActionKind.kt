package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Action kind vocabulary of a reply suggestion. [Unknown] carries a raw kind
 * this client build does not yet know, so it is kept instead of dropped.
 *
 * [PublishSite] ↔ `publish_site`
 * [CopyLink]    ↔ `copy_link`
 * [Share]       ↔ `share`
 * [Download]    ↔ `download`
 * [Open]        ↔ `open`
 * [OpenAgentCreate] ↔ `open_agent_create`
 * [OpenTasksScheduled] ↔ `open_tasks_scheduled`
 * [OpenMemory]  ↔ `open_memory`
 *
 * Serialized through [ReplySuggestionActionKindSerializer] using [raw].
 */
@Serializable(with = ReplySuggestionActionKindSerializer::class)
public sealed interface ReplySuggestionActionKind {
  /** Wire string. */
  public val raw: String

  /**
   * Raw strings are the wire contract; renaming one makes existing payloads decode as Unknown.
   */
  public data object PublishSite : ReplySuggestionActionKind { override val raw: String = "publish_site" }

  public data object CopyLink : ReplySuggestionActionKind { override val raw: String = "copy_link" }

  public data object Share : ReplySuggestionActionKind { override val raw: String = "share" }

  public data object Download : ReplySuggestionActionKind { override val raw: String = "download" }

  public data object Open : ReplySuggestionActionKind { override val raw: String = "open" }

  public data object OpenAgentCreate : ReplySuggestionActionKind { override val raw: String = "open_agent_create" }

  public data object OpenTasksScheduled : ReplySuggestionActionKind { override val raw: String = "open_tasks_scheduled" }

  public data object OpenMemory : ReplySuggestionActionKind { override val raw: String = "open_memory" }

  /**
   * A raw kind this client build does not yet know — stored verbatim, NOT
   * dropped.
   */
  public data class Unknown(override val raw: String) : ReplySuggestionActionKind

  public companion object {
    /**
     * of() searches this list, so every new case must be added here or it decodes as Unknown.
     * Matching is exact and case-sensitive, so "Share" becomes Unknown("Share").
     */
    public val known: List<ReplySuggestionActionKind> = listOf(
      PublishSite, CopyLink, Share, Download, Open,
      OpenAgentCreate, OpenTasksScheduled, OpenMemory,
    )

    /** Classify a raw wire string to the matching case, or [Unknown] (never throws). */
    public fun of(raw: String): ReplySuggestionActionKind =
      known.firstOrNull { it.raw == raw } ?: Unknown(raw)

  }
}
