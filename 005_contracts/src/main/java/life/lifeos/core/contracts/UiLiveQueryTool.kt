/*
 * Models tool ids as an open set: five fixed objects cover the recognised ids, and Unknown keeps
 * any other id string as raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = UiLiveQueryToolSerializer::class)
sealed interface UiLiveQueryTool {
  val raw: String

  data object WeatherCurrent : UiLiveQueryTool {
    override val raw: String = "weather.current"
  }

  data object CurrencyRate : UiLiveQueryTool {
    override val raw: String = "currency.rate"
  }

  data object TasksAssigned : UiLiveQueryTool {
    override val raw: String = "tasks.assigned"
  }

  data object CalendarUpcoming : UiLiveQueryTool {
    override val raw: String = "calendar.upcoming"
  }

  data object MailInbox : UiLiveQueryTool {
    override val raw: String = "mail.inbox"
  }

  /**
   * Holds ids outside known; of never builds it for a string a known object owns, e.g.
   * of("mail.inbox") returns MailInbox.
   */
  data class Unknown(override val raw: String) : UiLiveQueryTool

  companion object {
    /**
     * Search list for of; each raw string is distinct, so at most one entry matches.
     */
    val known: List<UiLiveQueryTool> =
      listOf(WeatherCurrent, CurrencyRate, TasksAssigned, CalendarUpcoming, MailInbox)

    /** Maps a raw tool id to its known tool, or wraps it in [Unknown]. */
    fun of(raw: String): UiLiveQueryTool =
      known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }
}
