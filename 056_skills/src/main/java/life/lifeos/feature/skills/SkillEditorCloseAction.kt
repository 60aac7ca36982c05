/*
 * Closes the sheet through its control, but only once the editor state reports saved.
 */
package life.lifeos.feature.skills

import life.lifeos.core.designsystem.SheetControl

internal class SkillEditorCloseAction(
  private val state: SkillEditorModel.State,
  private val control: SheetControl,
) {
  operator fun invoke() {
    if (state.saved) control.close()
  }
}
