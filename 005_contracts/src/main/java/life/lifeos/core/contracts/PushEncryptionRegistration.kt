/*
 * Holds a client's push-encryption auth secret and public key as a serializable record, tagged
 * with a scheme version.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault keeps the version field in the output even when left at its default, which kotlinx
 * Json otherwise drops.
 */
@Serializable
data class PushEncryptionRegistration(
    @SerialName("authSecret") val authSecret: String,
    @SerialName("publicKey") val publicKey: String,
    @SerialName("version") @EncodeDefault val version: String = "rfc8291-aes128gcm-v1",
)
