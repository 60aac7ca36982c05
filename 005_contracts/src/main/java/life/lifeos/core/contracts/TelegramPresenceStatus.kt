/*
 * Models presence status as an open set of six fixed objects, each with its own wire string, plus
 * Unknown, which keeps any other string as is. `of` turns a raw string into the matching object or
 * falls back to Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

// Статус присутствия в Телеграме. Открытый набор: неизвестный статус не
// роняет десериализатор, а приходит как [Unknown].
@Serializable(with = TelegramPresenceStatusSerializer::class)
sealed interface TelegramPresenceStatus {
    val raw: String

    data object Online : TelegramPresenceStatus {
        override val raw: String = "online"
    }

    data object Offline : TelegramPresenceStatus {
        override val raw: String = "offline"
    }

    data object Recently : TelegramPresenceStatus {
        override val raw: String = "recently"
    }

    data object WithinWeek : TelegramPresenceStatus {
        override val raw: String = "within_week"
    }

    data object WithinMonth : TelegramPresenceStatus {
        override val raw: String = "within_month"
    }

    data object LongAgo : TelegramPresenceStatus {
        override val raw: String = "long_ago"
    }

    /** Статус не из известного набора. Сохранён как есть. */
    data class Unknown(override val raw: String) : TelegramPresenceStatus

    companion object {
        /**
         * `of` searches only this list, so a new status object must also be added here, or its
         * string will decode as Unknown.
         */
        val known: List<TelegramPresenceStatus> = listOf(
            Online, Offline, Recently, WithinWeek, WithinMonth, LongAgo,
        )

        /**
         * Exact, case-sensitive match: "recently" gives Recently, while "Recently" gives
         * Unknown("Recently").
         */
        fun of(raw: String): TelegramPresenceStatus =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
