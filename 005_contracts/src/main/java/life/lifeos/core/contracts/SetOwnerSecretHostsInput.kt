/*
 * Serializable input holding the list of host strings to set for an owner secret.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class SetOwnerSecretHostsInput(val hosts: List<String>)
