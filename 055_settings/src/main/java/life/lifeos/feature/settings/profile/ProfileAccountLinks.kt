/*
 * Renders the account section of the profile screen as one SectionCard: an optional password link,
 * a link to the settings root and a sign-out row. Navigation and sign-out come in as callbacks, so
 * this composable holds no state of its own and only routes clicks to them.
 */
package life.lifeos.feature.settings.profile

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.MenuRow
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.navigation.PasswordEnrollmentRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.SettingsRoute
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.support.LinkRowContent
import life.lifeos.feature.settings.support.SettingsLinkRow

@Composable
fun ProfileAccountLinks(
    navigate: (Route) -> Unit,
    signOut: () -> Unit,
    hasPassword: Boolean?,
) {
    // A null hasPassword means the password state is not known yet. In that case passwordTitle
    // stays null and the password row is left out, rather than guessing between change and create.
    val passwordTitle =
        hasPassword?.let {
            text(if (it) StringKeys.authAccountChangePassword else StringKeys.authAccountCreatePassword)
        }
    val accountSettings =
        LinkRowContent(
            IconName.SETTINGS,
            text(StringKeys.authAccountSettingsLink),
        )
    val signOutTitle = text(StringKeys.authSignOutAction)
    SectionCard(title = text(StringKeys.authAccountSectionTitle)) {
        // Both values are null together, so checking passwordTitle as well only lets it be used
        // here as non-null.
        if (hasPassword != null && passwordTitle != null) {
            // When hasPassword is true the row opens the Password settings section. When it is
            // false the row opens PasswordEnrollmentRoute, matching the change or create title
            // chosen above.
            SettingsLinkRow(
                LinkRowContent(
                    IconName.LOCK,
                    passwordTitle,
                ),
                testId = "profile-password-link",
                onClick = {
                    navigate(if (hasPassword) SettingsSectionRoute(SettingsSection.Password) else PasswordEnrollmentRoute)
                },
            )
        }
        SettingsLinkRow(
            accountSettings,
            testId = "profile-settings-link",
            onClick = { navigate(SettingsRoute) },
        )
        MenuRow(
            title = signOutTitle,
            testId = "sign-out",
            onClick = signOut,
            icon = IconName.LOGOUT,
        )
    }
}
