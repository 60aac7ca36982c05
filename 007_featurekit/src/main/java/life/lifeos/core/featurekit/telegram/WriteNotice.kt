package life.lifeos.core.featurekit.telegram

import life.lifeos.core.designsystem.ToastCenter

/** A failed topic write surfaced as a toast instead of closing the dialog. */
data class WriteNotice(
  val text: String,
  val kind: ToastCenter.Kind,
)
