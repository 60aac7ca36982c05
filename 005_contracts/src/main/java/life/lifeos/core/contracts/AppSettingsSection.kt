/*
 * Models settings sections as an open set: each known section is a singleton carrying its wire
 * string, and any other string becomes Unknown holding that string. Decoding goes through of,
 * which scans known for a matching raw value. Encoding writes raw back, so unrecognized values
 * round-trip unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Stable identifiers for the settings sections.
 *
 * [raw] is the serialized form of a section; values that match no known section
 * are kept as [Unknown].
 */
@Serializable(with = AppSettingsSectionSerializer::class)
sealed interface AppSettingsSection {
    /**
     * Wire string that of compares against. Each known object needs a distinct value, because of
     * returns the first match.
     */
    val raw: String

    data object Profile : AppSettingsSection { override val raw = "profile" }
    data object Messengers : AppSettingsSection { override val raw = "messengers" }
    data object Hermes : AppSettingsSection { override val raw = "hermes" }
    data object Devices : AppSettingsSection { override val raw = "devices" }

    data object Presence : AppSettingsSection { override val raw = "presence" }
    data object ReadReceipts : AppSettingsSection { override val raw = "read-receipts" }
    data object MessagePreview : AppSettingsSection { override val raw = "message-preview" }
    data object Delivery : AppSettingsSection { override val raw = "delivery" }

    data object Knowledge : AppSettingsSection { override val raw = "knowledge" }
    data object Secrets : AppSettingsSection { override val raw = "secrets" }

    data object Notifications : AppSettingsSection { override val raw = "notifications" }
    data object VoiceMode : AppSettingsSection { override val raw = "voice-mode" }
    data object FaceRecognition : AppSettingsSection { override val raw = "face-recognition" }
    data object MutedRooms : AppSettingsSection { override val raw = "muted-rooms" }

    data object Appearance : AppSettingsSection { override val raw = "appearance" }
    data object Language : AppSettingsSection { override val raw = "language" }
    data object Timezone : AppSettingsSection { override val raw = "timezone" }
    data object Storage : AppSettingsSection { override val raw = "storage" }

    data object Password : AppSettingsSection { override val raw = "password" }
    data object Session : AppSettingsSection { override val raw = "session" }
    data object Deletion : AppSettingsSection { override val raw = "deletion" }

    /**
     * Holds any string not found in known. As a data class, two Unknowns with the same raw are
     * equal.
     */
    data class Unknown(override val raw: String) : AppSettingsSection

    companion object {
        /**
         * Lookup table for of. A new section object must also be added here, or its string decodes
         * as Unknown.
         */
        val known: List<AppSettingsSection> = listOf(
            Profile, Messengers, Hermes, Devices, Presence, ReadReceipts, MessagePreview, Delivery,
            Knowledge, Secrets,
            Notifications, VoiceMode, FaceRecognition, MutedRooms, Appearance, Language,
            Timezone, Storage, Password, Session, Deletion,
        )

        /**
         * Scans in list order with a case-sensitive comparison. For example, "voice-mode" returns
         * VoiceMode, while "Voice-Mode" or an empty string yields Unknown with that exact text.
         */
        fun of(raw: String): AppSettingsSection = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
