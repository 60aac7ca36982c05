package life.lifeos.core.featurekit

import life.lifeos.core.push.PushPreferences
import kotlinx.serialization.Serializable

/**
 * The preferences the account–device boundary acts on.
 *
 * @param locale the locale as its raw value, or [SYSTEM_LOCALE] for the
 *   system locale.
 */
@Serializable
data class AccountChoices(
    val locale: String? = null,
    val notifications: PushPreferences? = null,
) {
    /**
     * Empty only when both fields are null; settle stores nothing in that case.
     */
    val isEmpty: Boolean get() = this == AccountChoices()

    /** The names of the fields that are set, comma-separated. */
    val fields: String
        get() = listOfNotNull(
            "locale".takeIf { locale != null },
            "notifications".takeIf { notifications != null },
        ).joinToString(",")

    /** [change]'s fields win over this record's. */
    fun overlaid(change: AccountChoices): AccountChoices = AccountChoices(
        locale = change.locale ?: locale,
        notifications = change.notifications ?: notifications,
    )

    /** What remains unwritten once a write of [other] has landed. */
    fun unsentAgainst(other: AccountChoices): AccountChoices = AccountChoices(
        locale = locale.takeIf { it != other.locale },
        notifications = notifications.takeUnless { mine ->
            other.notifications?.let { mine?.sameForAccount(it) } == true
        },
    )

    companion object {
        // Stored as the locale's raw value, so it must not equal any CatalogLocale raw value.
        const val SYSTEM_LOCALE = "system"
    }
}
