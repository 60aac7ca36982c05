package life.lifeos.core.contracts

/**
 * Forward-compatible serializer for [SendTelegramTypingAction].
 *
 * Parses the wire string via [SendTelegramTypingAction.of] and serializes via [SendTelegramTypingAction.raw],
 * so unknown values round-trip through [SendTelegramTypingAction.Unknown] rather than throwing.
 */
public object SendTelegramTypingActionSerializer :
    OpenEnumSerializer<SendTelegramTypingAction>(
        serialName = "SendTelegramTypingAction",
        decode = SendTelegramTypingAction::of,
        rawOf = SendTelegramTypingAction::raw,
    )
