/*
 * Serializable record pairing a stored string value with its expiry.
 */
package life.lifeos.core.push.actions

import kotlinx.serialization.Serializable

@Serializable
internal data class StoredCredential(val value: String, val expiresAt: Long)
