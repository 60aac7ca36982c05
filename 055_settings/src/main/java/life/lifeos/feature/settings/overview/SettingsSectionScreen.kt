package life.lifeos.feature.settings.overview

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute

/**
 * Every section routed to SettingsSectionScreen needs an entry here. If a key is listed twice, the
 * later entry silently replaces the earlier one.
 */
val settingsSectionScreens: Map<SettingsSection, @Composable (SettingsSectionRoute) -> Unit> =
  mapOf(
    SettingsSection.Email to screen { EmailScreen() },
    SettingsSection.Delivery to screen { DeliveryScreen() },
    SettingsSection.Notifications to screen { NotificationsScreen() },
    SettingsSection.VoiceMode to screen { VoiceModeScreen() },
    SettingsSection.FaceRecognition to screen { FaceRecognitionScreen() },
    SettingsSection.Glasses to screen { GlassesScreen() },
    SettingsSection.MutedRooms to screen { MutedRoomsScreen() },
    SettingsSection.BlockedPeople to screen { BlockedPeopleScreen() },
    SettingsSection.Privacy to screen { PrivacyScreen() },
    SettingsSection.Appearance to screen { AppearanceScreen() },
    SettingsSection.Language to screen { LanguageScreen() },
    SettingsSection.Storage to screen { StorageScreen() },
    SettingsSection.Timezone to screen { TimezoneScreen() },
    SettingsSection.Password to screen { PasswordScreen() },
    SettingsSection.Deletion to screen { DeletionScreen() },
    SettingsSection.Subscription to screen { SubscriptionScreen() },
    SettingsSection.Invitations to screen { InvitationsScreen() },
    SettingsSection.Messengers to screen { MessengersScreen() },
    SettingsSection.Sessions to screen { SessionsScreen() },
    SettingsSection.Secrets to screen { SecretsScreen() },
    SettingsSection.Hermes to screen { HermesScreen() },
    SettingsSection.Licenses to screen { LicensesScreen() },
  )

// Gives each map entry the composable screen type.
private fun screen(
  content: @Composable (SettingsSectionRoute) -> Unit,
): @Composable (SettingsSectionRoute) -> Unit = content

@Composable
fun SettingsSectionScreen(route: SettingsSectionRoute) {
  val section = route.section
  // getValue throws NoSuchElementException for a section with no entry, so a missing mapping fails
  // at composition.
  val content = settingsSectionScreens.getValue(section)
  // Keying by section starts a fresh composition when the section changes, so remembered state
  // from one screen is never carried into another.
  key(section) {
    content(route)
  }
}
