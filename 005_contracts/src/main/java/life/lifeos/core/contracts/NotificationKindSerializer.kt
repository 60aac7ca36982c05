/*
 * Serializes NotificationKind as its raw string through the shared open-enum serializer.
 */
package life.lifeos.core.contracts

/**
 * The decode function, NotificationKind.of, maps unrecognised strings to Unknown instead of
 * failing.
 */
public object NotificationKindSerializer : OpenEnumSerializer<NotificationKind>(
    serialName = "NotificationKind",
    decode = NotificationKind::of,
    rawOf = { it.raw },
)
