package life.lifeos.core.contracts

/**
 * Strings decode through of, so unmatched ones become Unknown with their text.
 */
internal object ClientGeolocationFailureReasonSerializer :
    OpenEnumSerializer<ClientGeolocationFailureReason>(
        serialName = "ClientGeolocationFailureReason",
        fromString = ClientGeolocationFailureReason.Companion::of,
        toRaw = { it.raw },
    )
