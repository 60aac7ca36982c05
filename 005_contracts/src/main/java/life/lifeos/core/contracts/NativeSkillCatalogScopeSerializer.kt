package life.lifeos.core.contracts

/**
 * Converts NativeSkillCatalogScope through its raw value, using of to parse and raw to write.
 */
object NativeSkillCatalogScopeSerializer : OpenEnumSerializer<NativeSkillCatalogScope>(
  className = "NativeSkillCatalogScope",
  parse = NativeSkillCatalogScope.Companion::of,
  raw = { it.raw }
)
