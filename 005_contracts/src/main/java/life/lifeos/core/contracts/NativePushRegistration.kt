/*
 * Holds a device's push registration for kotlinx serialization: token, platform and notification
 * preferences, plus optional content key, encryption, VoIP and conversation-open sources, with
 * custom serializers for the platform and each open source.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding requires only notifications, platform and token; any other field left out of the input
 * becomes null.
 */
@Serializable
data class NativePushRegistration(
  @SerialName("contentKey")
  val contentKey: String? = null,
  @SerialName("encryption")
  val encryption: PushEncryptionRegistration? = null,
  @SerialName("notifications")
  val notifications: PushNotificationPreferences,
  @SerialName("opens")
  val opens: List<
    @Serializable(with = PushConversationSourceSerializer::class)
    PushConversationSource
  >? = null,
  @SerialName("platform")
  @Serializable(with = PushPlatformSerializer::class)
  val platform: PushPlatform,
  @SerialName("token")
  val token: String,
  @SerialName("voip")
  val voip: PushVoipRegistration? = null,
)
