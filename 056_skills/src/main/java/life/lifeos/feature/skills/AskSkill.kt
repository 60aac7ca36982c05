package life.lifeos.feature.skills

import life.lifeos.core.contracts.NativeSkillItem

/** Asks the question about the chosen skill. */
private suspend fun askSkill(question: SkillQuestion, skill: NativeSkillItem) = question.ask(skill)
