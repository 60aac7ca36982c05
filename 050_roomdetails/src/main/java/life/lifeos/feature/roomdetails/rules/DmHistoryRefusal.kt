package life.lifeos.feature.roomdetails.rules

import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Why a DM-history request failed, each reason carrying the string key of
 * its sentence ([Other] has none).
 */
enum class DmHistoryRefusal(val key: StringKey?) {
  Closed(StringKeys.conversationDmHistoryNotPermitted_vPcT2i0),
  Gone(StringKeys.conversationDmHistoryAgentGone_vPcT2i0),
  Expired(StringKeys.conversationDmHistoryExpired_vPcT2i0),
  Changed(StringKeys.conversationDmHistoryChanged_vPcT2i0),
  Later(StringKeys.conversationDmHistoryLater_vPcT2i0),
  Other(null);

  /**
   * Whether the refusal closes the window: only a refused ([Closed]) or
   * vanished ([Gone]) one does.
   */
  val closesWindow: Boolean
    get() = this == Closed || this == Gone

  companion object {
    /**
     * This is a Long because it is matched against a Long? status.
     */
    private const val UNAVAILABLE = 503L

    /**
     * Maps the backend's error code to a refusal; without a known code,
     * falls back to the HTTP status.
     */
    fun of(error: ApiError): DmHistoryRefusal = error.code?.let { codes[it] } ?: when (error.httpStatus) {
      // A 503 means the service is unavailable, so the reader may retry.
      UNAVAILABLE -> Later
      else -> Other
    }

    /**
     * Only these two error shapes carry a status, so any other error without a known code maps to
     * Other.
     */
    private val ApiError.httpStatus: Long?
      get() = when (this) {
        is ApiError.Failure -> failure.status
        is ApiError.UnexpectedStatus -> status.toLong()
        else -> null
      }

    /**
     * A known code always wins over the HTTP status. Two codes each lead to Gone and to Later, and
     * any unlisted code falls through to the status.
     */
    private val codes =
      mapOf(
        "dm_history_not_permitted" to Closed,
        "group_not_found" to Gone,
        "group_agent_not_found" to Gone,
        "dm_history_grant_expired" to Expired,
        "dm_history_grant_not_found" to Changed,
        "room_agents_unavailable" to Later,
        "dm_history_unavailable" to Later,
      )
  }
}
