/*
 * Serializable record pairing an integration id and name with a kind that
 * HermesIntegrationKindSerializer encodes and decodes.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RoomExternalAgentSectionIntegration(
    val id: String,
    @Serializable(with = HermesIntegrationKindSerializer::class)
    val kind: HermesIntegrationKind,
    val name: String,
)
