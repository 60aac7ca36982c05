package life.lifeos.core.contracts

/** Сериализует [AuthSessionDevicePlatform] по строковому `raw`. */
public object AuthSessionDevicePlatformSerializer : OpenEnumSerializer<AuthSessionDevicePlatform>(
    name = "AuthSessionDevicePlatform",
    from = AuthSessionDevicePlatform.Companion::of,
    raw = AuthSessionDevicePlatform::raw,
)
