/*
 * Models SSH egress authentication input as PlatformKey, or as Unknown keeping the raw JSON
 * element, serialized through SshEgressAuthInputSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = SshEgressAuthInputSerializer::class)
sealed interface SshEgressAuthInput {

    data object PlatformKey : SshEgressAuthInput

    data class Unknown(val raw: JsonElement) : SshEgressAuthInput

    companion object {
    }
}
