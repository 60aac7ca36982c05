/*
 * Serializable message carrying one visibility flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class PresenceBeat(val visible: Boolean)
