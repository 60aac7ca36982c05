/*
 * Serializable notification-settings input: categories defaults to null when absent, and
 * @EncodeDefault still encodes null quiet bounds.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class AccountNotificationsInput(
    val categories: PushCategoryPreferences? = null,
    @EncodeDefault val quietFrom: String? = null,
    @EncodeDefault val quietTo: String? = null,
    val sound: Boolean,
)
