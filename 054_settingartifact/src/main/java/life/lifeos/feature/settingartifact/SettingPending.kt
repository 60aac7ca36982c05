/*
 * Pending setting work takes one of three shapes: a carried choice, a data-free write, or an
 * action identified by a string key.
 */
package life.lifeos.feature.settingartifact

import life.lifeos.core.contracts.SettingChoice

sealed interface SettingPending {
    data class Decision(val choice: SettingChoice) : SettingPending
    data object Write : SettingPending
    data class Action(val key: String) : SettingPending
}
