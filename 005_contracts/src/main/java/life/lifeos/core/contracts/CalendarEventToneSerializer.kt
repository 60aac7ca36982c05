/*
 * Wires CalendarEventTone into OpenEnumSerializer, decoding with of and encoding raw.
 */
package life.lifeos.core.contracts

public object CalendarEventToneSerializer :
    OpenEnumSerializer<CalendarEventTone>(
        serialName = "CalendarEventTone",
        decode = CalendarEventTone::of,
        rawOf = { it.raw },
    )
