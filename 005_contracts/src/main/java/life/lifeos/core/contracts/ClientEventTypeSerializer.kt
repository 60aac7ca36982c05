/*
 * Plugs ClientEventType into OpenEnumSerializer, with of for decoding and raw for the stored
 * string.
 */
package life.lifeos.core.contracts

internal object ClientEventTypeSerializer :
    OpenEnumSerializer<ClientEventType>(
        serialName = "ClientEventType",
        decode = ClientEventType.Companion::of,
        rawOf = { it.raw },
    )
