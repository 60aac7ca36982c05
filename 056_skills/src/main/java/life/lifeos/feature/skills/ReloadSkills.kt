package life.lifeos.feature.skills

/** Reloads the skills catalog. */
private suspend fun reloadSkills(store: SkillsCatalogStore) = store.reload()
