/*
 * Serializable push device registration, where platform and each opens entry use their own
 * serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Only notifications, platform and token are required, while encryption, opens and voip default to
 * null.
 */
@Serializable
data class PushDeviceRegistration(
    val encryption: PushEncryptionRegistration? = null,
    val notifications: PushNotificationPreferences,
    val opens: List<
        @Serializable(with = PushConversationSourceSerializer::class)
        PushConversationSource,
    >? = null,
    @Serializable(with = PushPlatformSerializer::class)
    val platform: PushPlatform,
    val token: String,
    val voip: PushVoipRegistration? = null,
)
