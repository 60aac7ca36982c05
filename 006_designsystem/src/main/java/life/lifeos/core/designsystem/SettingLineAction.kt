package life.lifeos.core.designsystem

/**
 * The action a whole row makes available, derived from its control. A row has one action or none.
 */
sealed interface SettingLineAction {
  /**
   * Callbacks here are non-null; a control lacking one maps to no row action.
   */
  class Toggle(val on: Boolean, val change: (Boolean) -> Unit) : SettingLineAction

  /**
   * Carries the Choice's selected state alongside its callback.
   */
  class Select(val selected: Boolean, val select: () -> Unit) : SettingLineAction

  /**
   * Shared by Value's open and Danger's perform.
   */
  class Press(val perform: () -> Unit) : SettingLineAction

  companion object {
    /** The row action for a control, when the control itself carries an action. */
    fun of(control: SettingControl): SettingLineAction? = when (control) {
      is SettingControl.Switch -> control.change?.let { Toggle(control.on, it) }
      is SettingControl.Choice -> control.select?.let { Select(control.selected, it) }
      is SettingControl.Value -> control.open?.let { Press(it) }
      is SettingControl.Danger -> control.perform?.let { Press(it) }
      // Editable text acts on itself; a row tap must not hijack the field.
      is SettingControl.Input -> null
    }
  }
}
