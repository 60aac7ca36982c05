/*
 * Represents the tool of a live block as an open set: six singleton objects hold fixed strings,
 * and any other string becomes Unknown, which keeps it as given. of maps a string to its catalog
 * object by scanning known. The serializer named in the annotation uses of and raw, so an unlisted
 * tool is kept rather than rejected.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Каталог `tool`-блоков: 6 зарегистрированных live-источников.
 * Открытая схема: неизвестный `tool` — не ошибка, `tool = Unknown(raw)`.
 */
@Serializable(with = UiLiveToolSerializer::class)
sealed interface UiLiveTool {
    val raw: String

    data object WeatherCurrent : UiLiveTool {
        override val raw: String = "weather.current"
    }

    data object CurrencyRate : UiLiveTool {
        override val raw: String = "currency.rate"
    }

    data object TasksAssigned : UiLiveTool {
        override val raw: String = "tasks.assigned"
    }

    data object CalendarUpcoming : UiLiveTool {
        override val raw: String = "calendar.upcoming"
    }

    data object MailInbox : UiLiveTool {
        override val raw: String = "mail.inbox"
    }

    data object TasksComplete : UiLiveTool {
        override val raw: String = "tasks.complete"
    }

    /** Открытая схема: tool не из каталога, исходная строка сохраняется в `raw`. */
    data class Unknown(override val raw: String) : UiLiveTool

    companion object {
        val known: List<UiLiveTool> = listOf(
            WeatherCurrent,
            CurrencyRate,
            TasksAssigned,
            CalendarUpcoming,
            MailInbox,
            TasksComplete,
        )

        /**
         * The match is exact and case-sensitive: "mail.inbox" gives MailInbox, but "Mail.Inbox"
         * gives Unknown("Mail.Inbox").
         */
        fun of(raw: String): UiLiveTool =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
