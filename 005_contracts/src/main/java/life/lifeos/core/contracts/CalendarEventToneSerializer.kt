package life.lifeos.core.contracts

/**
 * Writes back raw, so unrecognised tones round-trip with their original text.
 */
public object CalendarEventToneSerializer :
    OpenEnumSerializer<CalendarEventTone>(
        name = "CalendarEventTone",
        parse = CalendarEventTone::of,
        toWire = { it.raw },
    )
