/*
 * Passes the level's string lookup and raw-text accessor to the shared OpenEnumSerializer.
 */
package life.lifeos.core.contracts

object RepositoryRegistryEntryLevelSerializer : OpenEnumSerializer<RepositoryRegistryEntryLevel>(
  serialName = "RepositoryRegistryEntryLevel",
  decode = RepositoryRegistryEntryLevel.Companion::of,
  rawOf = RepositoryRegistryEntryLevel::raw,
)
