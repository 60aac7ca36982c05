package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Side-effect signal payload v1: the encryption scheme `se` (always written,
 * even when left at its default) and the payload `sp`.
 */
@Serializable
public data class PushEncryptedSignal(
    @EncodeDefault @SerialName("se") val se: String = "rfc8291-aes128gcm-v1",
    @SerialName("sp") val sp: String,
)
