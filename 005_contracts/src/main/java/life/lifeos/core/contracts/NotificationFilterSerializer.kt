package life.lifeos.core.contracts

/** Open-enum serializer for [NotificationFilter]. */
object NotificationFilterSerializer : OpenEnumSerializer<NotificationFilter>(
    "NotificationFilter",
    NotificationFilter.Companion::of,
    { it.raw },
)
