/*
 * Serializable preferences snapshot with a required revision; EncodeDefault writes locale and
 * notifications even when null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class AccountPreferences(
    @EncodeDefault
    val locale: AccountLocale? = null,
    @EncodeDefault
    val notifications: AccountNotificationPreferences? = null,
    val revision: String,
)
