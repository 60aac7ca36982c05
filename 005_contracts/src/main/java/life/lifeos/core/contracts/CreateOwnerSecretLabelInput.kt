/*
 * Serializable input with a single required label string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class CreateOwnerSecretLabelInput(
    val label: String,
)
