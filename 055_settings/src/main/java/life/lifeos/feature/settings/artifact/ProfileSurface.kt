/*
 * Shows the public profile as a settings card. read loads the profile and puts its name and handle
 * into the value map. lines turns that map into two editable fields, a photo row that only opens
 * ProfileRoute, and a submit action covering both fields. write loads the stored profile again,
 * lays the incoming values over it, checks the result and then saves it.
 */
package life.lifeos.feature.settings.artifact

import kotlinx.serialization.json.JsonElement
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.featurekit.settings.settingValues
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.navigation.ProfileRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.ProfileApi
import life.lifeos.feature.settings.profile.ProfileDraft

/**
 * Публичный профиль: имя, handle и фото. Фото - информационная строка, оно выбирается на отдельном экране
 * [ProfileRoute]. Сам профиль читает/пишет [ProfileApi]. [write] применяет только присланные поля.
 */
internal class ProfileSurface(private val api: ProfileApi) : PersonalSurface(
    "profile",
    PersonalHead(IconName.PROFILE, StringKeys.settingsPersonalSectionProfile),
    ProfileRoute,
) {
    /**
     * The values are loaded from the api on every call, keyed by the same names that lines and
     * write use.
     */
    override suspend fun read(card: SettingCard): Map<String, JsonElement> {
        val profile = api.load()
        return settingValues(NAME to profile.displayName, HANDLE to profile.handle)
    }

    /**
     * A missing name or handle shows as empty text. The photo row has no entry in the value map:
     * its value is the localized change label.
     */
    override fun lines(card: SettingCard, values: Map<String, JsonElement>): List<SettingLineSpec> {
        val loc = card.localizer
        return listOf(
            SettingLineSpec.Field(NAME, line(loc, StringKeys.nativeArtifactsSettingProfileName), values.word(NAME).orEmpty()),
            SettingLineSpec.Field(HANDLE, line(loc, StringKeys.navigationProfileHandle), values.word(HANDLE).orEmpty()),
            SettingLineSpec.Shown(
                key = PHOTO,
                text = line(loc, StringKeys.nativeArtifactsSettingPhoto),
                value = loc.text(StringKeys.nativeArtifactsSettingChange),
                route = ProfileRoute,
            ),
            SettingLineSpec.Submit(SAVE, loc.text(StringKeys.commonSave), listOf(NAME, HANDLE)),
        )
    }

    /**
     * Starting from the stored profile means any field absent from values keeps its saved value.
     */
    override suspend fun write(card: SettingCard, values: Map<String, JsonElement>) {
        val profile = api.load()
        val draft = edited(ProfileDraft.of(profile), values)
        if (draft.trimmedName.isEmpty() || draft.handleError != null) throw settingRefusal(INVALID_PROFILE)
        // When canSave is false, the call returns quietly, without error and without saving.
        if (!draft.canSave(profile, saving = false)) return
        api.save(draft.update())
    }

    /**
     * Only keys present in values are applied, so {handle: "x"} edits the handle alone. A present
     * key whose word is null is applied as an empty string.
     */
    private fun edited(draft: ProfileDraft, values: Map<String, JsonElement>): ProfileDraft {
        val named = if (NAME in values) draft.editingName(values.word(NAME).orEmpty()) else draft
        return if (HANDLE in values) named.editingHandle(values.word(HANDLE).orEmpty()) else named
    }

    /**
     * NAME and HANDLE tie read, lines and the Submit field list together.
     */
    private companion object {
        const val NAME = "displayName"
        const val HANDLE = "handle"
        const val PHOTO = "photo"
        const val SAVE = "save"
        const val INVALID_PROFILE = "invalid_profile"
    }
}
