/*
 * Binds SettingState to OpenEnumSerializer using its name, the of lookup and raw.
 */
package life.lifeos.core.contracts

object SettingStateSerializer :
    OpenEnumSerializer<SettingState>("SettingState", SettingState::of, SettingState::raw)
