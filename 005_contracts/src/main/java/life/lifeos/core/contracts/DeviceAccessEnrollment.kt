/*
 * Bundles an enrollment token, label, PIN, public key and SSH host key into one
 * kotlinx-serializable value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName pins each JSON key, so renaming a property keeps the wire format.
 */
@Serializable
data class DeviceAccessEnrollment(
    @SerialName("enrollmentToken")
    val enrollmentToken: String,
    @SerialName("label")
    val label: String,
    @SerialName("pin")
    val pin: String,
    @SerialName("publicKey")
    val publicKey: String,
    @SerialName("sshHostKey")
    val sshHostKey: String,
)
