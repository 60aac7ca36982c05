/*
 * Hands OpenEnumSerializer the name, the of lookup and the raw getter.
 */
package life.lifeos.core.contracts

public object ConfigApplyModeSerializer :
  OpenEnumSerializer<ConfigApplyMode>("ConfigApplyMode", ConfigApplyMode.Companion::of, { it.raw })
