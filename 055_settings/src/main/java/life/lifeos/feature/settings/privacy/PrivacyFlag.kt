/*
 * Maps each of the three privacy flags to its boolean field on a messenger profile, to a
 * single-flag profile update, and to string keys for its row title, hint and saved message. Every
 * member switches on the constant with an exhaustive when, so a new constant needs a branch in
 * each one. An update from update carries one non-null flag field; the other two stay null.
 */
package life.lifeos.feature.settings.privacy

import life.lifeos.core.contracts.MessengerProfile
import life.lifeos.core.contracts.UpdateMessengerProfile
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Per-row copy + accessor for the three privacy flags.
 */
enum class PrivacyFlag(
    val rawValue: String,
    val testId: String,
) {
    Presence("presence", "settings-presence-visible"),
    ReadReceipts("readReceipts", "settings-read-receipts"),
    MessagePreview("messagePreview", "settings-message-preview-visible"),
    ;

    /**
     * Reads the current state of this flag. For example, ReadReceipts returns
     * profile.readReceiptsVisible.
     */
    fun value(profile: MessengerProfile): Boolean =
        when (this) {
            Presence -> profile.presenceVisible
            ReadReceipts -> profile.readReceiptsVisible
            MessagePreview -> profile.messagePreviewVisible
        }

    /**
     * Builds the profile update: keeps the display name and handle, sets this
     * flag's field to [value] and leaves the other flags `null`.
     */
    fun update(
        profile: MessengerProfile,
        value: Boolean,
    ): UpdateMessengerProfile =
        UpdateMessengerProfile(
            displayName = profile.displayName,
            handle = profile.handle,
            messagePreviewVisible =
                when (this) {
                    MessagePreview -> value
                    else -> null
                },
            presenceVisible =
                when (this) {
                    Presence -> value
                    else -> null
                },
            readReceiptsVisible =
                when (this) {
                    // For any constant, only one of the three when blocks yields value. For
                    // example, ReadReceipts.update(p, false) gives messagePreviewVisible null,
                    // presenceVisible null and readReceiptsVisible false.
                    ReadReceipts -> value
                    else -> null
                },
        )

    val titleKey: StringKey
        get() =
            when (this) {
                Presence -> StringKeys.settingsPresenceTitle
                ReadReceipts -> StringKeys.settingsPersonalReadReceiptsLabel
                MessagePreview -> StringKeys.settingsMessagePreviewTitle
            }

    val hintKey: StringKey
        get() =
            when (this) {
                Presence -> StringKeys.settingsPresenceDescription
                ReadReceipts -> StringKeys.settingsPersonalReadReceiptsHint
                MessagePreview -> StringKeys.settingsMessagePreviewDescription
            }

    val savedKey: StringKey
        get() =
            when (this) {
                Presence -> StringKeys.settingsPresenceSaved
                // ReadReceipts takes its saved message from a nativeSettings key, while its title
                // and hint come from settingsPersonal keys.
                ReadReceipts -> StringKeys.nativeSettingsReadReceiptsSaved
                MessagePreview -> StringKeys.settingsMessagePreviewSaved
            }
}
