/*
 * Renders one platform administrator as a person line, using details() for the detail list and
 * picking the trailing control by comparing the row's user id with state.selfId. Every other row
 * gets a compact text button that hands the administrator to model.askRevocation. Test tags
 * include the user id, so each row's controls can be found on their own.
 */
package life.lifeos.feature.organizations.administrators

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.contracts.PlatformAdministrator
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.support.PersonFacts
import life.lifeos.feature.organizations.support.PersonLine
import life.lifeos.feature.organizations.support.rememberServerStamp

/**
 * State supplies selfId and busy for display, while the model receives the click.
 */
@Composable
internal fun AdministratorRow(
    administrator: PlatformAdministrator,
    state: AdministratorsModel.State,
    model: AdministratorsModel,
) {
    PersonLine(
        person =
            PersonFacts(
                id = administrator.userId,
                name = administrator.displayName,
                details = details(administrator),
            ),
    ) {
        // Your own row shows a self marker in place of the revoke action.
        if (administrator.userId == state.selfId) {
            LifeOSText(
                text = text(key = StringKeys.administrationAdministratorsSelf),
                style = TextStyle.Label,
                color = Palette.inkMuted,
                modifier = Modifier.testTag("settings-administrator-self-${administrator.userId}"),
            )
        } else {
            // Built before the button so the semantics lambda captures a finished string, with
            // displayName passed under the "name" argument key.
            val revokeLabel =
                text(
                    key = StringKeys.administrationAdministratorsRevokeLabel,
                    arguments = mapOf("name" to administrator.displayName),
                )
            LifeOSButton(
                title = text(key = StringKeys.administrationAdministratorsRevoke),
                onClick = { model.askRevocation(administrator) },
                enabled = !state.busy,
                kind = ButtonKind.Text,
                size = ButtonSize.Compact,
                testId = "settings-administrator-revoke-${administrator.userId}",
                // Describes the action with the administrator's name.
                modifier = Modifier.semantics { contentDescription = revokeLabel },
            )
        }
    }
}

// Email when known, an inactive marker, and the grant timestamp.
@Composable
private fun details(administrator: PlatformAdministrator): List<String> =
    buildList {
        // A null email adds nothing. An inactive administrator with no email gets two entries: the
        // inactive marker, then the stamp.
        administrator.email?.let(::add)
        if (!administrator.active) {
            add(text(key = StringKeys.administrationAdministratorsInactive))
        }
        // The grant stamp is always added, and always last.
        add(rememberServerStamp(administrator.grantedAt))
    }
