/*
 * Settings with a required revision; EncodeDefault writes timezone even when null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class AccountSettings(
    val revision: String,
    @EncodeDefault
    val timezone: String? = null,
)
