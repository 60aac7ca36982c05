/*
 * Holds an account's serializable notification settings; @EncodeDefault keeps the null
 * quiet-window bounds in encoded output.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class AccountNotificationPreferences(
    val categories: AccountNotificationCategories,
    @EncodeDefault val quietFrom: String? = null,
    @EncodeDefault val quietTo: String? = null,
    val sound: Boolean,
)
