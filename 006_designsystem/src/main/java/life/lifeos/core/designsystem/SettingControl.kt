package life.lifeos.core.designsystem

import life.lifeos.core.designsystem.icons.IconName

/**
 * What a setting row renders at its trailing edge, as presentation. Whether the whole row acts as
 * one target follows from whether its control can.
 */
sealed interface SettingControl {
  /** A boolean, acted on directly by the control. */
  class Switch(val on: Boolean, val change: ((Boolean) -> Unit)? = null) : SettingControl

  /** A current value that may open a chooser. */
  class Value(
    val value: String,
    val open: (() -> Unit)? = null,
  ) : SettingControl

  /** A mutually exclusive value, acted on directly. */
  class Choice(val selected: Boolean, val select: (() -> Unit)? = null) : SettingControl

  /** Editable text acts only where it is shown, so input never captures the row. */
  class Input(
    val value: String,
    val change: ((String) -> Unit)? = null,
    val secret: Boolean = false,
  ) : SettingControl

  /** A destructive action. */
  class Danger(val icon: IconName, val perform: (() -> Unit)? = null) : SettingControl
}
