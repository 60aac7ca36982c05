/*
 * Serializable SecretRequestTarget variant that carries only a label string under the key label.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class SecretRequestTargetOwnerSecretLabel(
    @SerialName("label")
    val label: String,
) : SecretRequestTarget
