/*
 * Backs the interface-language setting as a device choice. current() maps the stored explicit
 * locale to one of the option values and falls back to the system entry when none is set. select()
 * checks a value against the catalog before handing it to account sync.
 */
package life.lifeos.feature.settings.artifact

import kotlinx.serialization.json.JsonElement
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.AccountChoices
import life.lifeos.core.featurekit.AccountPreferencesSync
import life.lifeos.core.featurekit.AppPreferences
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.StringKeys

/**
 * Язык интерфейса. Текущее значение читается из [AppPreferences.explicitLocale];
 * выбор уходит в [AccountPreferencesSync].
 */
internal class LanguageSurface(
    private val preferences: AppPreferences,
    private val account: AccountPreferencesSync,
) : DeviceChoiceSurface(
    "language",
    PersonalHead(IconName.LANGUAGE, StringKeys.settingsOverviewLanguage),
    SettingsSectionRoute(SettingsSection.Language),
) {
    override val key = "locale"

    override val options = listOf(
        DeviceOption(SYSTEM, StringKeys.settingsLanguageSystem),
        DeviceOption(CatalogLocale.Ru.rawValue, StringKeys.settingsLanguageRu),
        DeviceOption(CatalogLocale.En.rawValue, StringKeys.settingsLanguageEn),
    )

    /**
     * A null explicit locale reads as SYSTEM, so the system option shows as selected when no
     * locale was chosen.
     */
    override fun current(): String = preferences.explicitLocale.value?.rawValue ?: SYSTEM

    override fun select(value: String): Boolean {
        // Accepts only SYSTEM or the raw value of some CatalogLocale entry; anything else returns
        // false without touching account sync.
        if (value != SYSTEM && CatalogLocale.entries.none { it.rawValue == value }) return false
        account.choose(AccountChoices(value))
        return true
    }

    // При активной синхронизации учётки префы перечитываются через refresh(), иначе значение пишется локально.
    override suspend fun applyDecided(card: SettingCard, values: Map<String, JsonElement>) {
        if (account.active.value) account.refresh() else write(card, values)
    }

    private companion object {
        const val SYSTEM = "system"
    }
}
