package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Shared `{ok: true}` receipt. */
@Serializable data class OkReceipt(@SerialName("ok") @EncodeDefault val ok: Boolean = true)
