package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Union of the destinations a secret request can be bound to. A variant this
 * client does not model surfaces as [Unknown], carrying the raw body.
 */
@Serializable(with = SecretRequestTargetSerializer::class)
sealed interface SecretRequestTarget {
  /** A variant this client does not model; carries the raw JSON body. */
  data class Unknown(val raw: JsonElement) : SecretRequestTarget
}
