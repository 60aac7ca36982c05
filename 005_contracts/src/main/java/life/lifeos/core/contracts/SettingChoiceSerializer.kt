package life.lifeos.core.contracts

/** Reads through SettingChoice.of and writes raw, so unknown choices round-trip. */
object SettingChoiceSerializer :
    OpenEnumSerializer<SettingChoice>("SettingChoice", SettingChoice::of, SettingChoice::raw)
