/*
 * Lists the four recovery choices that SkillEditorRecoveryAction maps to model calls.
 */
package life.lifeos.feature.skills

enum class SkillEditorRecovery {
  Retry,
  Check,
  Reopen,
  Catalog,
}
