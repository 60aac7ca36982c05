/*
 * Builds the personal settings surfaces from the app's services. Some surfaces share one API or
 * exits object, so calls made through one surface go through the same instance the others use.
 */
package life.lifeos.feature.settings.artifact

import java.time.ZoneId
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.feature.settings.api.AccountApi
import life.lifeos.feature.settings.api.AdministrationApi
import life.lifeos.feature.settings.api.InvitationsApi
import life.lifeos.feature.settings.api.ProfileApi
import life.lifeos.feature.settings.application.TimezoneAccount

/**
 * The personal settings surfaces, built from the app's services.
 */
object PersonalSurfaces {
    /**
     * Each call constructs new API wrappers and new surfaces; nothing is cached between calls.
     */
    fun of(services: AppServices): List<SettingSurfaceOwner> {
        // One ProfileApi serves both the profile surface and the privacy surface.
        val profiles = ProfileApi(services.api)
        // This AccountApi is shared by the timezone account and the password surface.
        val account = AccountApi(services.api)
        // The password and account surfaces get this same exits object; the password surface signs
        // out through it after a successful change.
        val exits = AppAccountExits(services)
        return listOf(
            ProfileSurface(profiles),
            LanguageSurface(services.preferences, services.accountPreferences),
            AppearanceSurface(services.preferences),
            AccentSurface(services.preferences),
            TimezoneSurface(
                account = TimezoneAccount(account, services.accountTimeZone),
                clock = services.timeEnvironment,
                deviceZone = { ZoneId.systemDefault().id },
            ),
            NotificationsSurface(services.push, services.accountPreferences),
            PrivacySurface(profiles, services.shownNotifications::clearConversations),
            PasswordSurface(account, exits),
            AccountSurface(exits),
            SubscriptionSurface(AdministrationApi(services.api), services.timeEnvironment),
            InvitationsSurface(InvitationsApi(services.api), services.timeEnvironment),
        )
    }
}
