/*
 * Builds the Connections group of navigation rows for the settings overview, plus the messengers
 * settings screen. Both read the settings blocks for SettingsSection.Messengers: the group gets
 * contributions as a parameter, while the screen reads them from LocalAppServices. Each link row
 * calls the open callback with a SettingsSectionRoute for its own section. The screen stacks a
 * header and a scrolling form that holds a fixed intro card and then every contributed block.
 */
package life.lifeos.feature.settings.connections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.FeatureContributions
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.support.LinkRowContent
import life.lifeos.feature.settings.support.ScrollingForm
import life.lifeos.feature.settings.support.SettingsLinkRow
import life.lifeos.feature.settings.support.SettingsScreenFrame

/**
 * The Connections group: a messengers link when messenger blocks are contributed,
 * a Hermes link when [hermes] is set, and always a secrets link.
 */
@Composable
fun ConnectionsSettingsSection(
    contributions: FeatureContributions,
    open: (Route) -> Unit,
    hermes: Boolean = false,
) {
    // Only emptiness matters here, because the blocks themselves render in MessengersScreen. An
    // empty list hides the row, so the group offers no route to a screen with nothing contributed.
    val messengers = contributions.settingsBlocks(SettingsSection.Messengers).isNotEmpty()
    CardGroup(title = text(StringKeys.settingsConnectionsTitle)) {
        if (messengers) {
            SettingsLinkRow(
                LinkRowContent(
                    IconName.BUBBLE_ROUND,
                    text(StringKeys.settingsConnectionsMessengers),
                ),
                "settings-overview-messengers",
            ) { open(SettingsSectionRoute(SettingsSection.Messengers)) }
        }
        // hermes defaults to false, so any caller that omits it never shows this row.
        if (hermes) {
            SettingsLinkRow(
                LinkRowContent(IconName.PLUG, text(StringKeys.settingsHermesTitle)),
                "settings-overview-hermes",
            ) { open(SettingsSectionRoute(SettingsSection.Hermes)) }
        }
        // This row has no condition, so the group is never empty, even when both rows above are
        // skipped; rows keep the order messengers, Hermes, secrets.
        SettingsLinkRow(
            LinkRowContent(IconName.KEY, text(StringKeys.settingsSecretsTitle)),
            "settings-overview-secrets",
        ) { open(SettingsSectionRoute(SettingsSection.Secrets)) }
    }
}

/** Renders the messengers intro card followed by the contributed messenger blocks. */
@Composable
fun MessengersScreen() {
    val blocks = LocalAppServices.current.contributions.settingsBlocks(SettingsSection.Messengers)
    SettingsScreenFrame("settings-messengers") {
        ScreenHeader(text(StringKeys.settingsMessengersTitle))
        ScrollingForm {
            MessengersIntro()
            // Blocks follow the intro in list order, and keying by owner keeps each block's
            // remembered state with that owner if blocks are added, removed or reordered.
            for (block in blocks) {
                // Each block is keyed by its owner.
                key(block.owner) { block.content() }
            }
        }
    }
}

/**
 * The intro card is shown above the messenger blocks, and onClick = null leaves its row with no
 * click action.
 */
@Composable
fun MessengersIntro() {
    SectionCard {
        ListRow(
            onClick = null,
            title = text(StringKeys.settingsMessengersBindingAvailable),
            sub = text(StringKeys.settingsMessengersSecretaryPending),
            testId = "settings-messengers-intro",
        )
    }
}
