package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import life.lifeos.core.designsystem.icons.IconName

/** A control row's trailing action. */
@Immutable
class SettingAction(
  val title: String,
  /** Identifier for tests; separate from the button title. */
  val testId: String,
  val kind: ButtonKind = ButtonKind.Secondary,
  val icon: IconName? = null,
  val enabled: Boolean = true,
  val perform: () -> Unit,
)
