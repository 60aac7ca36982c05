/*
 * Serializable record of an external agent: its kind goes through a custom serializer, alongside
 * plain link id, name and room id strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ExecutionExternalAgent(
    @SerialName("kind")
    @Serializable(with = HermesIntegrationKindSerializer::class)
    val kind: HermesIntegrationKind,
    @SerialName("linkId")
    val linkId: String,
    @SerialName("name")
    val name: String,
    @SerialName("roomId")
    val roomId: String,
)
