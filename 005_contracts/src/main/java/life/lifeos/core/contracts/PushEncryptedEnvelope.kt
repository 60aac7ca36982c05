package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Push data envelope v1: the encryption scheme `e` (always written, even when
 * left at its default) and the payload `p`.
 */
@Serializable
public data class PushEncryptedEnvelope(
    @EncodeDefault @SerialName("e") val e: String = "rfc8291-aes128gcm-v1",
    @SerialName("p") val p: String,
)
