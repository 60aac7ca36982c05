/*
 * Serves the privacy settings card. read loads the profile and emits one boolean per PrivacyKey,
 * lines turns those values into toggle rows, and write sends the submitted flags back through the
 * profile API. Both read and write load the profile afresh, so no state is kept between calls.
 */
package life.lifeos.feature.settings.artifact

import androidx.compose.runtime.internal.StabilityInferred
import kotlinx.serialization.json.JsonElement
import life.lifeos.core.contracts.UpdateMessengerProfile
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.flag
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.featurekit.settings.settingValue
import life.lifeos.core.navigation.SettingsRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.ProfileApi

internal class PrivacySurface(
    private val api: ProfileApi,
    private val onPreviewHidden: () -> Unit,
) : PersonalSurface(
    surface = "privacy",
    head = PersonalHead(IconName.SHIELD, StringKeys.settingsPersonalSectionPrivacy),
    screen = SettingsRoute,
) {

    override suspend fun read(card: SettingCard): Map<String, JsonElement> {
        val profile = api.load()
        return PrivacyKey.entries.associate { it.key to settingValue(it.value(profile)) }
    }

    override fun lines(card: SettingCard, values: Map<String, JsonElement>): List<SettingLineSpec> {
        val asked = PrivacyKey.entries
            .filter { it.key in card.target }
            .ifEmpty { PrivacyKey.entries }
        val l = card.localizer
        return asked.mapNotNull { key ->
            values.flag(key.key)?.let { on ->
                SettingLineSpec.Toggle(key.key, line(l, key.title, key.sub?.let { l.text(it) }), on)
            }
        }
    }

    override suspend fun write(card: SettingCard, values: Map<String, JsonElement>) {
        // Only flags present in the input enter changes, and absent ones are passed as null in the
        // update below.
        val changes = PrivacyKey.entries.mapNotNull { key -> values.flag(key.key)?.let { key to it } }.toMap()
        // Input with no recognised privacy flag is refused, so an empty update is never saved.
        if (changes.isEmpty()) throw settingRefusal("input_invalid", "reason" to "privacy_missing")
        val current = api.load()
        val saved = api.save(
            UpdateMessengerProfile(
                displayName = current.displayName,
                groupInvitable = changes[PrivacyKey.GroupInvitable],
                handle = current.handle,
                messagePreviewVisible = changes[PrivacyKey.MessagePreview],
                presenceVisible = changes[PrivacyKey.Presence],
                readReceiptsVisible = changes[PrivacyKey.ReadReceipts],
            ),
        )
        // Fires only if this write asked to hide previews and the saved profile confirms it: input
        // false and saved false calls it, while input false and saved true does not.
        if (changes[PrivacyKey.MessagePreview] == false && !saved.messagePreviewVisible) onPreviewHidden()
    }
}
