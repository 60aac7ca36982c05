package life.lifeos.core.contracts

/** Сериализует [AuthSessionDevicePlatform] по строковому `raw`. */
public object AuthSessionDevicePlatformSerializer : OpenEnumSerializer<AuthSessionDevicePlatform>(
    serialName = "AuthSessionDevicePlatform",
    decode = AuthSessionDevicePlatform.Companion::of,
    rawOf = AuthSessionDevicePlatform::raw,
)
