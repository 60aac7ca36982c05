/*
 * Serializable account-settings update carrying an expected revision; @EncodeDefault writes a null
 * timezone as an explicit null field instead of omitting it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateAccountSettings(
    @SerialName("expectedRevision")
    val expectedRevision: String,
    @SerialName("timezone")
    @EncodeDefault
    val timezone: String? = null,
)
