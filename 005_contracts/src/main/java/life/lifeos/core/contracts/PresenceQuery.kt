/*
 * Serializable query carrying a list of string ids, which may be empty.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class PresenceQuery(val ids: List<String>)
