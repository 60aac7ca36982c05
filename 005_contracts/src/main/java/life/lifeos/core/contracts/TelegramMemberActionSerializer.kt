package life.lifeos.core.contracts

/** Open-enum serializer for [TelegramMemberAction], keyed by its raw value. */
object TelegramMemberActionSerializer : OpenEnumSerializer<TelegramMemberAction>(
    "TelegramMemberAction", TelegramMemberAction::of, TelegramMemberAction::raw,
)
