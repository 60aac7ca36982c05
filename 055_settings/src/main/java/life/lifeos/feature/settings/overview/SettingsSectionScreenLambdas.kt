/*
 * Defines one top-level composable lambda per settings screen, each taking a SettingsSectionRoute
 * and forwarding to a screen composable. Every value shares the type @Composable
 * (SettingsSectionRoute) -> Unit, so screens that need the route and screens that take no
 * arguments can be held or passed through the same slot. Most lambdas hand the route straight to
 * their screen, while six ignore it and call a parameterless screen. As top-level vals, each
 * lambda is built once when the file's class initializes, so repeated reads return the same
 * instance. The lambdas share no state.
 */
package life.lifeos.feature.settings.overview

import androidx.compose.runtime.Composable
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.feature.settings.account.DeliveryProfileScreen
import life.lifeos.feature.settings.account.EmailScreen
import life.lifeos.feature.settings.application.AppearanceScreen
import life.lifeos.feature.settings.application.LanguageScreen
import life.lifeos.feature.settings.application.NotificationsScreen
import life.lifeos.feature.settings.application.TimezoneScreen
import life.lifeos.feature.settings.blocked.BlockedPeopleScreen
import life.lifeos.feature.settings.connections.MessengersScreen
import life.lifeos.feature.settings.facerecognition.FaceRecognitionScreen
import life.lifeos.feature.settings.glasses.GlassesSettingsScreen
import life.lifeos.feature.settings.hermes.HermesScreen
import life.lifeos.feature.settings.licenses.LicensesScreen
import life.lifeos.feature.settings.muted.MutedRoomsScreen
import life.lifeos.feature.settings.personal.InvitationsScreen
import life.lifeos.feature.settings.personal.SubscriptionScreen
import life.lifeos.feature.settings.privacy.PrivacyScreen
import life.lifeos.feature.settings.secrets.OwnerSecretsScreen
import life.lifeos.feature.settings.security.AccountDeletionScreen
import life.lifeos.feature.settings.security.PasswordScreen
import life.lifeos.feature.settings.sessions.SessionsScreen
import life.lifeos.feature.settings.storage.StorageScreen
import life.lifeos.feature.settings.voicemode.VoiceModeSettingsScreen

/**
 * Passes the route through unchanged, so EmailScreen receives exactly the route the caller
 * supplied.
 */
internal val emailScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { r -> EmailScreen(r) }

internal val deliveryProfileScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { r -> DeliveryProfileScreen(r) }

internal val notificationsScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { r -> NotificationsScreen(r) }

internal val voiceModeSettingsScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { r ->
      VoiceModeSettingsScreen(r)
    }

internal val faceRecognitionScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { r -> FaceRecognitionScreen(r) }

/**
 * Ignores its route argument because GlassesSettingsScreen is called with no parameters, so the
 * route is dropped here rather than forwarded.
 */
internal val glassesSettingsScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { GlassesSettingsScreen() }

internal val mutedRoomsScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { r -> MutedRoomsScreen(r) }

internal val blockedPeopleScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { r -> BlockedPeopleScreen(r) }

internal val privacyScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { r -> PrivacyScreen(r) }

/**
 * Like the glasses lambda, this discards the route because AppearanceScreen is called without
 * arguments.
 */
internal val appearanceScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { AppearanceScreen() }

/**
 * The route is discarded, so LanguageScreen gets no input from it.
 */
internal val languageScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { LanguageScreen() }

internal val storageScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { r -> StorageScreen(r) }

internal val timezoneScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { r -> TimezoneScreen(r) }

internal val passwordScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { r -> PasswordScreen(r) }

/**
 * Forwards the route to AccountDeletionScreen, following the same pass-through pattern as the
 * other route-taking lambdas.
 */
internal val accountDeletionScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { r -> AccountDeletionScreen(r) }

internal val subscriptionScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { r ->
      SubscriptionScreen(r)
    }

internal val invitationsScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { r ->
      InvitationsScreen(r)
    }

/**
 * Drops the route because MessengersScreen is invoked with no parameters.
 */
internal val messengersScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { MessengersScreen() }

internal val sessionsScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { r ->
      SessionsScreen(r)
    }

internal val ownerSecretsScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { r ->
      OwnerSecretsScreen(r)
    }

/**
 * The route is unused because HermesScreen takes no arguments.
 */
internal val hermesScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { HermesScreen() }

/**
 * The route is ignored and LicensesScreen is called with no arguments.
 */
internal val licensesScreenLambda: @Composable (SettingsSectionRoute) -> Unit = { LicensesScreen() }
