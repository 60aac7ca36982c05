/*
 * Builds the profile card and the application links of the settings overview screen with Compose.
 * ProfileCard and ApplicationSettingsSection collect StateFlows from SettingsOverviewModel and
 * OverviewHost with lifecycle awareness. They turn loading, loaded and failed states into display
 * strings and route clicks back to host.navigate. Application entries are collected as
 * OverviewLink values, with optional ones dropped, and then drawn in list order by LinkSection
 * inside a titled CardGroup. Every route is made by section, which wraps a SettingsSection in a
 * SettingsSectionRoute.
 */
package life.lifeos.feature.settings.overview

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.SelfAccountIdentity
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.LinkRow
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.featurekit.glasses.LocalGlasses
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.navigation.ProfileRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.support.LinkRowContent
import life.lifeos.feature.settings.support.SettingsLinkRow

/**
 * Shows the user's profile as a single tappable row, with the display name as title and the
 * localized profile label used when no profile is loaded.
 */
@Composable
internal fun ProfileCard(model: SettingsOverviewModel, host: OverviewHost) {
    val privacy by model.privacy.state.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()
    val profile = privacy.profile.value
    val title = profile?.displayName
        ?: text(StringKeys.settingsPersonalSectionProfile)
    // Subtitle fallback chain: a profile handle gives the formatted handle subtitle; with no
    // handle, the account identity's email is used; with neither, the subtitle is null.
    val subtitle = profile?.handle?.let {
        text(StringKeys.nativeSettingsProfileSubtitle, mapOf("handle" to it))
    } ?: state.identity.value?.email
    CardGroup {
        // remember keyed on host keeps the same click lambda across recompositions and builds a
        // new one only when host changes.
        val onClick = remember(host) { { host.navigate(ProfileRoute) } }
        // The leading avatar slot draws nothing while profile is null, so the row has no avatar
        // until profile data arrives.
        LinkRow(
            title = title,
            subtitle = subtitle,
            testId = "settings-overview-profile",
            onClick = onClick,
            leading = {
                profile?.let { person ->
                    AvatarStamp(
                        content = PersonAvatar.content(
                            id = person.id,
                            name = person.displayName,
                            revision = person.avatarRevision,
                        ),
                        size = AvatarSize.Lg,
                    )
                }
            },
        )
    }
}

/**
 * Maps identity state to the email line: Loading gives the localized loading text, Loaded gives
 * the stored email, and Failed gives null rather than an error message.
 */
@Composable
internal fun accountEmail(identity: ScreenState<SelfAccountIdentity>): String? =
    when (identity) {
        ScreenState.Loading -> text(StringKeys.commonLoading)
        is ScreenState.Loaded -> identity.content.email
        is ScreenState.Failed -> null
    }

@Composable
internal fun ApplicationSettingsSection(model: SettingsOverviewModel, host: OverviewHost) {
    val state by model.state.collectAsStateWithLifecycle()
    val theme by host.preferences.theme.collectAsStateWithLifecycle()
    val explicitLocale by host.preferences.explicitLocale.collectAsStateWithLifecycle()
    // An explicitly chosen locale overrides host.preferences.locale; when explicitLocale is null
    // the host locale's label is shown.
    val locale = explicitLocale ?: host.preferences.locale
    val account = state.account
    // A loaded account with no timezone shows the device-timezone label; a failed load gives a
    // null row value.
    val timezone = when (account) {
        ScreenState.Loading -> text(StringKeys.commonLoading)
        is ScreenState.Loaded -> account.content.timezone
            ?: text(StringKeys.settingsTimezoneDevice)
        is ScreenState.Failed -> null
    }
    // listOfNotNull keeps declaration order and drops absent optional entries. Six rows are always
    // present. With voiceModeShown false and no glasses provider the section has 6 rows; with both
    // the flag set and a provider present it has 9.
    val links = listOfNotNull(
        OverviewLink(
            content = LinkRowContent(
                icon = IconName.PALETTE,
                title = text(StringKeys.settingsOverviewAppearance),
                value = text(theme.titleKey),
            ),
            testId = "settings-overview-appearance",
            route = section(SettingsSection.Appearance),
        ),
        OverviewLink(
            content = LinkRowContent(
                icon = IconName.LANGUAGE,
                title = text(StringKeys.settingsOverviewLanguage),
                value = text(locale.titleKey),
            ),
            testId = "settings-overview-language",
            route = section(SettingsSection.Language),
        ),
        OverviewLink(
            content = LinkRowContent(
                icon = IconName.CLOCK,
                title = text(StringKeys.settingsTimezoneTitle),
                value = timezone,
            ),
            testId = "settings-overview-timezone",
            route = section(SettingsSection.Timezone),
        ),
        OverviewLink(
            content = LinkRowContent(
                icon = IconName.BELL,
                title = text(StringKeys.settingsNotificationsTitle),
            ),
            testId = "settings-overview-notifications",
            route = section(SettingsSection.Notifications),
        ),
        OverviewLink(
            content = LinkRowContent(
                icon = IconName.STORAGE,
                title = text(StringKeys.nativeSettingsStorageTitle),
            ),
            testId = "settings-overview-storage",
            route = section(SettingsSection.Storage),
        ),
        OverviewLink(
            content = LinkRowContent(
                icon = IconName.VOLUME_OFF,
                title = text(StringKeys.settingsMutedRoomsTitle),
            ),
            testId = "settings-overview-muted-rooms",
            route = section(SettingsSection.MutedRooms),
        ),
        if (state.voiceModeShown) {
            OverviewLink(
                content = LinkRowContent(IconName.MICROPHONE, text(StringKeys.voiceModeSettingsTitle)),
                testId = "settings-overview-voice-mode",
                route = section(SettingsSection.VoiceMode),
            )
        } else {
            null
        },
        if (state.voiceModeShown) faceRecognitionLink() else null,
        // Glasses settings are offered only when a glasses provider is present.
        if (LocalGlasses.current != null) glassesLink() else null,
    )
    // All application links share one card group under the application section title.
    LinkSection(
        title = text(StringKeys.settingsPersonalSectionApplication),
        links = links,
        host = host,
    )
}

/**
 * Built only when voiceModeShown is true, which is the same flag that adds the voice mode row, so
 * the two rows always appear together.
 */
@Composable
private fun faceRecognitionLink(): OverviewLink =
    OverviewLink(
        content = LinkRowContent(
            IconName.CAMERA,
            text(StringKeys.settingsFaceRecognitionTitle),
        ),
        testId = "settings-overview-face-recognition",
        route = section(SettingsSection.FaceRecognition),
    )

@Composable
private fun glassesLink(): OverviewLink =
    OverviewLink(
        content = LinkRowContent(IconName.EYE, text(StringKeys.nativeGlassesSettingsTitle)),
        testId = "settings-overview-glasses",
        route = section(SettingsSection.Glasses),
    )

/**
 * Draws one SettingsLinkRow per link in list order. Each click lambda is remembered against host
 * and link, so it is rebuilt only when either one changes.
 */
@Composable
internal fun LinkSection(title: String, links: List<OverviewLink>, host: OverviewHost) {
    CardGroup(title = title) {
        links.forEach { link ->
            val onClick = remember(host, link) { { host.navigate(link.route) } }
            SettingsLinkRow(
                content = link.content,
                testId = link.testId,
                onClick = onClick,
            )
        }
    }
}

/**
 * Wraps a section in SettingsSectionRoute so every overview entry navigates through the same route
 * type.
 */
internal fun section(value: SettingsSection): Route = SettingsSectionRoute(value)

/**
 * Maps each catalog locale to its label string key. The when has no else branch, so adding a
 * CatalogLocale value stops compilation until it is mapped here.
 */
internal val CatalogLocale.titleKey
    get() = when (this) {
        CatalogLocale.Ru -> StringKeys.settingsLanguageRu
        CatalogLocale.En -> StringKeys.settingsLanguageEn
    }
