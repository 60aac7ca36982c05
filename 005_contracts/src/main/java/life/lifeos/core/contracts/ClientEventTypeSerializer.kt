package life.lifeos.core.contracts

/**
 * Strings decode through of, so unmatched ones become Unknown with their text.
 */
internal object ClientEventTypeSerializer :
    OpenEnumSerializer<ClientEventType>(
        serialName = "ClientEventType",
        fromString = ClientEventType.Companion::of,
        toRaw = { it.raw },
    )
