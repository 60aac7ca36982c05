/*
 * Holds the three handlers a skill editor passes down: text changes, save, and a chosen recovery.
 */
package life.lifeos.feature.skills

class SkillEditorCallbacks(
    val change: (String) -> Unit,
    val save: () -> Unit,
    val recover: (SkillEditorRecovery) -> Unit,
)
