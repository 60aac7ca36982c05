package life.lifeos.core.contracts

/** Сериализует [AuthSessionDeviceForm] по строковому `raw`. */
public object AuthSessionDeviceFormSerializer : OpenEnumSerializer<AuthSessionDeviceForm>(
    serialName = "AuthSessionDeviceForm",
    decode = AuthSessionDeviceForm.Companion::of,
    rawOf = AuthSessionDeviceForm::raw,
)
