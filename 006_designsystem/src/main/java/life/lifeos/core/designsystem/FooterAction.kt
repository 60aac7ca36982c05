/*
 * Holds a footer button's label, test id, kind and handler; only the "setting-undo" id turns fill
 * off.
 */
package life.lifeos.core.designsystem

import life.lifeos.core.strings.StringKey

internal class FooterAction(
  val title: StringKey,
  val testId: String,
  val kind: ButtonKind,
  val perform: () -> Unit,
) {
  val fill: Boolean get() = testId != "setting-undo"
}
