package life.lifeos.feature.skills

/** The edit and remove actions a skill row can raise. */
private class SkillScreenActions(val edit: () -> Unit, val remove: () -> Unit)
