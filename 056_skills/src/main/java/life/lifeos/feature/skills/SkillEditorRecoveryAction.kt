/*
 * Turns one chosen recovery into the matching model call each time it is invoked.
 */
package life.lifeos.feature.skills

internal class SkillEditorRecoveryAction(
  private val recovery: SkillEditorRecovery,
  private val model: SkillEditorModel,
  private val onDismiss: () -> Unit,
) {
  suspend operator fun invoke() {
    when (recovery) {
      SkillEditorRecovery.Retry -> model.retry()
      SkillEditorRecovery.Check -> model.check()
      SkillEditorRecovery.Reopen -> model.reopen()
      SkillEditorRecovery.Catalog -> {
        // Catalog dismisses the editor first, then asks the model to open the catalog.
        onDismiss()
        model.openCatalog()
      }
    }
  }
}
