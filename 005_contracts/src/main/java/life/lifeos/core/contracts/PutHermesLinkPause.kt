/*
 * Serializable body with two optional flags, inbound and outbound, each defaulting to null when
 * omitted.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class PutHermesLinkPause(
    val inbound: Boolean? = null,
    val outbound: Boolean? = null,
)
