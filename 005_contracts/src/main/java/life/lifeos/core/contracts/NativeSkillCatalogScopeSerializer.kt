/*
 * Encodes NativeSkillCatalogScope as its raw value and decodes it through the companion's of
 * function.
 */
package life.lifeos.core.contracts

object NativeSkillCatalogScopeSerializer : OpenEnumSerializer<NativeSkillCatalogScope>(
  serialName = "NativeSkillCatalogScope",
  decode = NativeSkillCatalogScope.Companion::of,
  rawOf = { it.raw }
)
