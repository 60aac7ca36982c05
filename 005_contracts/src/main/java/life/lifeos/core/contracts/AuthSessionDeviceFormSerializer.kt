package life.lifeos.core.contracts

/** Сериализует [AuthSessionDeviceForm] по строковому `raw`. */
public object AuthSessionDeviceFormSerializer : OpenEnumSerializer<AuthSessionDeviceForm>(
    name = "AuthSessionDeviceForm",
    from = AuthSessionDeviceForm.Companion::of,
    raw = AuthSessionDeviceForm::raw,
)
