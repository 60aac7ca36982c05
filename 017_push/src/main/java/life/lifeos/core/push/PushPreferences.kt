/*
 * Holds a user's push settings and turns them into an Android device registration. registration
 * checks the token and time zone first, then sends categories as null when they equal the
 * defaults, and sends quiet hours only when both ends are valid clock times. The companion
 * supplies the default conversation sources and the patterns behind these checks.
 */
package life.lifeos.core.push

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.PushCategoryPreferences
import life.lifeos.core.contracts.PushConversationSource
import life.lifeos.core.contracts.PushDeviceRegistration
import life.lifeos.core.contracts.PushEncryptionRegistration
import life.lifeos.core.contracts.PushNotificationPreferences
import life.lifeos.core.contracts.PushPlatform

/** Push notification settings with their out-of-box defaults. */
@Serializable
data class PushPreferences(
    val sound: Boolean = true,
    val quietFrom: String? = null,
    val quietTo: String? = null,
    val categories: PushCategoryPreferences = PushCategoryPreferences(),
) {
    /**
     * Builds the device registration, or null when the token or time zone is invalid.
     * Default categories and incomplete or malformed quiet hours are left out.
     */
    fun registration(
        token: String,
        timeZone: String,
        encryption: PushEncryptionRegistration,
        opens: List<PushConversationSource> = OPENS,
    ): PushDeviceRegistration? {
        // The time zone is only checked for length (1 to 64 characters), not parsed as a zone id.
        if (!isToken(token) || timeZone.isEmpty() || timeZone.length > 64) return null
        // Quiet hours are all-or-nothing: from "22:00" with to "7:30" fails isClock, so both are
        // sent as null.
        val quietComplete = quietFrom != null && quietTo != null &&
            isClock(quietFrom) && isClock(quietTo)
        return PushDeviceRegistration(
            encryption,
            PushNotificationPreferences(
                categories = categories.takeIf { it != PushCategoryPreferences() },
                quietFrom = quietFrom.takeIf { quietComplete },
                quietTo = quietTo.takeIf { quietComplete },
                sound = sound,
                timeZone = timeZone,
            ),
            opens,
            PushPlatform.Android,
            token,
        )
    }
    companion object {
        val OPENS = listOf(
            PushConversationSource.Telegram,
            PushConversationSource.TelegramAccounts,
            PushConversationSource.TelegramTopics,
            PushConversationSource.Invitations,
            PushConversationSource.FaceConsent,
        )
        /**
         * A whole-string match on 24-hour HH:mm with a two-digit hour, so "23:59" passes but
         * "24:00" and "9:00" fail.
         */
        private val clock = Regex("([01][0-9]|2[0-3]):[0-5][0-9]")
        /**
         * Accepts 1 to 512 printable ASCII characters, which excludes spaces and control
         * characters.
         */
        private val token = Regex("[\\x21-\\x7e]{1,512}")

        fun isClock(value: String) = clock.matches(value)
        fun isToken(value: String) = value.matches(token)
    }
}
