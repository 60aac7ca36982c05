/*
 * Holds a login and a password; both are required when decoding, since neither property has a
 * default.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class CreateBrowserEgressDeviceInputCredentials(
    @SerialName("login")
    val login: String,
    @SerialName("password")
    val password: String,
)
