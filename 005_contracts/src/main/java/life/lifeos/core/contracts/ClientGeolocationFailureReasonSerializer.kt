/*
 * Plugs ClientGeolocationFailureReason into OpenEnumSerializer, with the companion's of for
 * decoding and raw for the stored string.
 */
package life.lifeos.core.contracts

internal object ClientGeolocationFailureReasonSerializer :
    OpenEnumSerializer<ClientGeolocationFailureReason>(
        serialName = "ClientGeolocationFailureReason",
        decode = ClientGeolocationFailureReason.Companion::of,
        rawOf = { it.raw },
    )
