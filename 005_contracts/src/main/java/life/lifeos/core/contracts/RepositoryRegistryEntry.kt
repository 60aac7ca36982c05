/*
 * Holds one repository registry entry for kotlinx.serialization: its connector category, level,
 * optional raw OAuth JSON, optional recommendation flag and repository details.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class RepositoryRegistryEntry(
  @EncodeDefault val card: Boolean = false,
  @Serializable(with = ConnectorCategorySerializer::class) val category: ConnectorCategory,
  val level: RepositoryRegistryEntryLevel,
  val oauth: JsonElement? = null,
  val recommended: Boolean? = null,
  val repository: RepositoryRegistryEntryRepository,
)
