package life.lifeos.core.contracts

// Сериализация статуса присутствия как сырой строки: неизвестный статус
// входящих данных → [TelegramPresenceStatus.Unknown], а не падение
// десериализатора. См. [OpenEnumSerializer].
object TelegramPresenceStatusSerializer : OpenEnumSerializer<TelegramPresenceStatus>(
    "TelegramPresenceStatus",
    TelegramPresenceStatus.Companion::of,
    { it.raw },
)
