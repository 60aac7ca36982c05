/*
 * Serializable body pairing a token string with a url string, both required when decoded.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class PutHermesLinkPeer(val token: String, val url: String)
