/*
 * Serializable input wrapping the one string value to set for an owner secret.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class SetOwnerSecretValueInput(val value: String)
