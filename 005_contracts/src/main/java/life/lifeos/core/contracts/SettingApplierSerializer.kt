package life.lifeos.core.contracts

// (de)serializes a [SettingApplier] as its bare string.
public object SettingApplierSerializer :
    OpenEnumSerializer<SettingApplier>("SettingApplier", SettingApplier.Companion::of, { it.raw })
