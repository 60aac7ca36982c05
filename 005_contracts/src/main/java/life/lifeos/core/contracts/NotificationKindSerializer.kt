package life.lifeos.core.contracts

/**
 * parse and raw are inverses, so any string survives a round trip.
 */
public object NotificationKindSerializer : OpenEnumSerializer<NotificationKind>(
    name = "NotificationKind",
    parse = NotificationKind::of,
    raw = { it.raw },
)
