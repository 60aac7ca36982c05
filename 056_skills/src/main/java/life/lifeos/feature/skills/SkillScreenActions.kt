package life.lifeos.feature.skills

/** The edit and remove actions a skill row can raise. */
internal class SkillScreenActions(val edit: () -> Unit, val remove: () -> Unit)
