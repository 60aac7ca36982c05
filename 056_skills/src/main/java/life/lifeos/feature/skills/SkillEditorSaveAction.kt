/*
 * Wraps the model's save as an invokable suspend action object.
 */
package life.lifeos.feature.skills

internal class SkillEditorSaveAction(private val model: SkillEditorModel) {
  suspend operator fun invoke() {
    model.save()
  }
}
