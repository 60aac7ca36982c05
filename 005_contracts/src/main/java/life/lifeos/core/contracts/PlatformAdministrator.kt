/*
 * Models a platform administrator record for kotlinx.serialization under fixed serial names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * email always appears in the output, even as null, because of EncodeDefault; runtimeOperatorEmail
 * has no such mark, so it is left out when null unless the format encodes defaults.
 */
@Serializable
data class PlatformAdministrator(
    @SerialName("active")
    val active: Boolean,
    @SerialName("displayName")
    val displayName: String,
    @SerialName("email")
    @EncodeDefault
    val email: String? = null,
    @SerialName("grantedAt")
    val grantedAt: String,
    @SerialName("runtimeOperatorEmail")
    val runtimeOperatorEmail: String? = null,
    @SerialName("userId")
    val userId: String,
)
