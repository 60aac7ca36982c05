/*
 * Routes a settings route to its screen. A map keyed by SettingsSection holds one composable per
 * section, and SettingsSectionScreen looks up the route's section and renders that composable with
 * the full route. Adding a section needs a matching map entry, because lookup fails for any
 * section the map does not list.
 */
package life.lifeos.feature.settings.overview

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute

/**
 * Each section maps to one screen. If mapOf were given a duplicate key, it would keep only the
 * last entry for that key.
 */
val settingsSectionScreens: Map<SettingsSection, @Composable (SettingsSectionRoute) -> Unit> =
  mapOf(
    SettingsSection.Email to emailScreenLambda,
    SettingsSection.Delivery to deliveryProfileScreenLambda,
    SettingsSection.Notifications to notificationsScreenLambda,
    SettingsSection.VoiceMode to voiceModeSettingsScreenLambda,
    SettingsSection.FaceRecognition to faceRecognitionScreenLambda,
    SettingsSection.Glasses to glassesSettingsScreenLambda,
    SettingsSection.MutedRooms to mutedRoomsScreenLambda,
    SettingsSection.BlockedPeople to blockedPeopleScreenLambda,
    SettingsSection.Privacy to privacyScreenLambda,
    SettingsSection.Appearance to appearanceScreenLambda,
    SettingsSection.Language to languageScreenLambda,
    SettingsSection.Storage to storageScreenLambda,
    SettingsSection.Timezone to timezoneScreenLambda,
    SettingsSection.Password to passwordScreenLambda,
    SettingsSection.Deletion to accountDeletionScreenLambda,
    SettingsSection.Subscription to subscriptionScreenLambda,
    SettingsSection.Invitations to invitationsScreenLambda,
    SettingsSection.Messengers to messengersScreenLambda,
    SettingsSection.Sessions to sessionsScreenLambda,
    SettingsSection.Secrets to ownerSecretsScreenLambda,
    SettingsSection.Hermes to hermesScreenLambda,
    SettingsSection.Licenses to licensesScreenLambda,
  )

// Gives each map entry the composable screen type.
private fun screen(
  content: @Composable (SettingsSectionRoute) -> Unit,
): @Composable (SettingsSectionRoute) -> Unit = content

@Composable
fun SettingsSectionScreen(route: SettingsSectionRoute) {
  val section = route.section
  // getValue throws NoSuchElementException when the section has no entry, instead of rendering
  // nothing.
  val content = settingsSectionScreens.getValue(section)
  // Keying by section makes Compose discard the state one section's screen remembered when the
  // route switches to another section.
  key(section) {
    content(route)
  }
}
