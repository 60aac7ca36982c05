/*
 * Serializable request for updating account preferences, where every preference field and fillOnly
 * default to null and only expectedRevision must be given.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName annotations fix each serialized key, so renaming a Kotlin property leaves the
 * wire format unchanged.
 */
@Serializable
data class UpdateAccountPreferences(
    @SerialName("accent")
    val accent: AccountAccent? = null,
    @SerialName("expectedRevision")
    val expectedRevision: String,
    @SerialName("fillOnly")
    val fillOnly: Boolean? = null,
    @SerialName("locale")
    val locale: AccountLocale? = null,
    @SerialName("notifications")
    val notifications: AccountNotificationPreferences? = null,
    @SerialName("theme")
    val theme: AccountTheme? = null,
)
