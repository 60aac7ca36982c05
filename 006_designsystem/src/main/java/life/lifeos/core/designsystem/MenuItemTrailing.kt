package life.lifeos.core.designsystem

/**
 * What a row trails: nothing, a value, a switch, a chevron or a check mark.
 */
sealed interface MenuItemTrailing { data object None : MenuItemTrailing; class Value(val text: String) : MenuItemTrailing; class Switch(val checked: Boolean) : MenuItemTrailing; data object Chevron : MenuItemTrailing; class Check(val checked: Boolean) : MenuItemTrailing }
