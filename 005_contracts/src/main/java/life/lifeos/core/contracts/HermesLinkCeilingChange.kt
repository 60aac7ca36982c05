/*
 * Wraps one HermesLink in a data class that kotlinx.serialization can encode and decode.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class HermesLinkCeilingChange(val link: HermesLink)
