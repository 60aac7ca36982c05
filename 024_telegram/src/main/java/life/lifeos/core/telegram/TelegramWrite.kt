package life.lifeos.core.telegram

import life.lifeos.core.network.ApiError

/** Исход одной пользовательской записи. */
sealed interface TelegramWrite<out Value> {
    /** Команда принята; `value` — её результат. */
    data class Accepted<Value>(val value: Value) : TelegramWrite<Value>

    /** Команда отклонена. */
    data class Refused(val refusal: TelegramRefusal) : TelegramWrite<Nothing>

    /**
     * Ответа нет: `error` — причина, если она известна, `commandId` — id
     * команды, если он есть.
     */
    data class Unanswered(
        val error: ApiError?,
        val commandId: String? = null,
    ) : TelegramWrite<Nothing> {
        /** Отказ «без ответа», когда ошибки нет; иначе `null`. */
        val refusal: TelegramRefusal?
            get() = if (error == null) TelegramRefusal.unanswered() else null
    }
}
