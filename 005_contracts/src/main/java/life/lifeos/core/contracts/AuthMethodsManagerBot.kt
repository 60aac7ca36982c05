/*
 * Serializable pair of strings held by AuthMethods.managerBot; both url and username must be
 * present when decoding.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable data class AuthMethodsManagerBot(val url: String, val username: String)
