/*
 * Two settings screens, Appearance and Language, each collect a stored preference as
 * lifecycle-aware state and map every enum entry to its localized title. They then render one
 * selectable row per entry inside the shared ChoiceGroup card. A tap only writes the choice back,
 * to the app preferences for theme and accent or to the account preferences for locale. Which row
 * shows as selected always comes from the collected value, not from local UI state.
 */
package life.lifeos.feature.settings.application

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.designsystem.AccentPicker
import life.lifeos.core.designsystem.AccentTheme
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AccountChoices
import life.lifeos.core.featurekit.AppPreferences
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ThemeChoice
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.overview.titleKey
import life.lifeos.feature.settings.support.SettingsPage

/**
 * The Settings → Appearance screen: the accent colour and the colour scheme
 * (one of the theme choices).
 */
@Composable
fun AppearanceScreen() {
    val services = LocalAppServices.current
    val theme by services.preferences.theme.collectAsStateWithLifecycle()
    // Built from the entries themselves, so every option is a key and the getValue lookup in the
    // loop cannot miss.
    val choices = ThemeChoice.entries.associateWith { text(it.titleKey) }
    // Keyed on the stored theme rather than on the tap, so the selection haptic follows the
    // preference value as it is collected.
    HapticOnChange(Haptic.Selection, theme)
    SettingsPage(title = text(StringKeys.settingsAppearanceTitle)) {
        AccentSection(services.preferences)
        ChoiceGroup(
            testId = "theme-switch",
            hint = text(StringKeys.navigationProfileThemeHint),
        ) {
            ThemeChoice.entries.forEach { option ->
                val selected = theme == option
                SelectionRow(
                    title = choices.getValue(option),
                    selected = selected,
                    testId = "theme-choice-${option.rawValue}",
                    onClick = { services.preferences.selectTheme(option) },
                )
            }
        }
    }
}

/** The accent colour picker, one entry per accent theme. */
@Composable
private fun AccentSection(preferences: AppPreferences) {
    val accent by preferences.accent.collectAsStateWithLifecycle()
    val names = AccentTheme.entries.associateWith { text(it.titleKey) }
    HapticOnChange(Haptic.Selection, accent)
    SectionCard(
        title = text(StringKeys.settingsAccentTitle),
    ) {
        // Positional arguments are the current accent, the write-back callback, a name lookup
        // backed by the prebuilt map, the test-tag prefix and the picker padding.
        AccentPicker(accent, preferences::selectAccent, { names.getValue(it) }, "accent-choice", Modifier.padding(horizontal = Spacing.step1, vertical = Spacing.step2))
    }
}

/** The string key of an accent's name in the string catalog. */
val life.lifeos.core.designsystem.AccentTheme.titleKey: StringKey
    get() = StringKey("settings.accent.$rawValue")

/** The Settings → Language screen: follow the system language, or pin a catalog locale. */
@Composable
fun LanguageScreen() {
    val services = LocalAppServices.current
    val chosen by services.preferences.explicitLocale.collectAsStateWithLifecycle()
    val choices = CatalogLocale.entries.associateWith { text(it.titleKey) }
    // Every language choice goes through the account preferences as a locale string: "system" to
    // follow the device, otherwise the entry's rawValue.
    val choose: (String) -> Unit = { services.accountPreferences.choose(AccountChoices(locale = it)) }
    HapticOnChange(Haptic.Selection, chosen)
    SettingsPage(title = text(StringKeys.settingsLanguageTitle)) {
        ChoiceGroup(
            testId = "settings-language",
            hint = text(StringKeys.settingsLanguageHint),
        ) {
            // A null explicit locale means nothing is pinned, so this row is selected and none of
            // the catalog rows below are.
            SelectionRow(
                title = text(StringKeys.settingsLanguageSystem),
                selected = chosen == null,
                testId = "settings-language-system",
                onClick = { choose("system") },
            )
            // When chosen equals a catalog entry, only that entry's row is selected. The system
            // row stays unselected because chosen is not null.
            CatalogLocale.entries.forEach { option ->
                SelectionRow(
                    title = choices.getValue(option),
                    selected = chosen == option,
                    testId = "settings-language-${option.rawValue}",
                    onClick = { choose(option.rawValue) },
                )
            }
        }
    }
}

/**
 * Wraps the rows in a SectionCard tagged with testId. The optional hint sits beneath the card,
 * spaced by Spacing.step2 and aligned to the start.
 */
@Composable
private fun ChoiceGroup(
    testId: String,
    hint: String?,
    rows: @Composable ColumnScope.() -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        SectionCard(modifier = Modifier.testTag(testId), content = rows)
        // A null hint renders nothing. Otherwise the hint is drawn as a muted label, inset
        // horizontally to line up with the card content.
        hint?.let { LifeOSText(it, TextStyle.Label, Modifier.padding(horizontal = Spacing.step1), Palette.inkMuted) }
    }
}
