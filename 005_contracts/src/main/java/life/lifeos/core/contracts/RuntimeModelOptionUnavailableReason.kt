/*
 * Lists why a model option may be unavailable, as an open set of reason codes. Each known reason
 * is a singleton holding its snake_case wire string, and unrecognized codes become Unknown.
 * Serialization goes through RuntimeModelOptionUnavailableReasonSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeModelOptionUnavailableReasonSerializer::class)
public sealed interface RuntimeModelOptionUnavailableReason {
  public val raw: String

  public data object RoutingUnavailable : RuntimeModelOptionUnavailableReason {
    override val raw: String = "routing_unavailable"
  }
  public data object ImageApiUnavailable : RuntimeModelOptionUnavailableReason {
    override val raw: String = "image_api_unavailable"
  }
  public data object ToolsRequired : RuntimeModelOptionUnavailableReason {
    override val raw: String = "tools_required"
  }
  public data object NativeSurfaceUnsupported : RuntimeModelOptionUnavailableReason {
    override val raw: String = "native_surface_unsupported"
  }
  /**
   * Keeps an unrecognized code as given, so it is preserved rather than rejected.
   */
  public data class Unknown(
    override val raw: String,
  ) : RuntimeModelOptionUnavailableReason

  public companion object {
    public val known: List<RuntimeModelOptionUnavailableReason> = listOf(RoutingUnavailable, ImageApiUnavailable, ToolsRequired, NativeSurfaceUnsupported)
    /**
     * Exact string match against the four known codes; anything else, including an empty string,
     * becomes Unknown.
     */
    public fun of(raw: String): RuntimeModelOptionUnavailableReason = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }
}
