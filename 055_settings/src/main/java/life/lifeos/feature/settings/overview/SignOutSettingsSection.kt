/*
 * Shows one sign-out menu row inside a card group; tapping the row calls the signOut callback that
 * the caller passes in.
 */
package life.lifeos.feature.settings.overview

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.MenuRow
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

@Composable
fun SignOutSettingsSection(signOut: () -> Unit) {
  CardGroup {
    // No confirmation step runs first, because the click handler is signOut itself.
    MenuRow(
      text(StringKeys.authSignOutAction),
      testId = "settings-overview-session",
      onClick = signOut,
      icon = IconName.LOGOUT,
    )
  }
}
