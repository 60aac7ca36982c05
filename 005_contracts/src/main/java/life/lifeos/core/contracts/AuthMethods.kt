/*
 * Serializable flags where the four plain Booleans must be present when decoding, while managerBot
 * and password fall back to null if absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class AuthMethods(
        val apple: Boolean,
        val appleDevice: Boolean,
        val email: Boolean,
        val google: Boolean,
        val managerBot: AuthMethodsManagerBot? = null,
        val password: Boolean? = null
)
