package life.lifeos.core.designsystem

private class FooterAction(
  val title: String,
  val testId: String,
  val kind: ButtonKind,
  val perform: () -> Unit,
) {
  /**
   * Only the action whose test id is setting-undo reports false.
   */
  val fill: Boolean get() = testId != "setting-undo"
}
