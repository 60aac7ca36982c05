/*
 * Renders one row of the blocked-people list: the person's avatar, their name and optional handle,
 * and an Unblock text button. The row holds no state of its own. The caller passes in the person,
 * a BlockedRowState that sets the button's busy and enabled flags, and the unblock callback that
 * runs on click. Test tags on the row and on its button let UI tests find each entry.
 */
package life.lifeos.feature.settings.blocked

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.contracts.BlockedPerson
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.strings.StringKeys

/**
 * Clicks go straight to unblock, and the row changes only when the caller passes a new status.
 */
@Composable
fun BlockedPersonRow(
    person: BlockedPerson,
    status: BlockedRowState,
    unblock: () -> Unit,
) {
    // The row is at least Metrics.actionRowHeight tall, so a row with no handle keeps the same
    // minimum height as one with a handle, and the end inset is smaller than the start inset.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = Metrics.actionRowHeight)
                .padding(
                    start = Spacing.step4,
                    end = Spacing.step2,
                ).testTag("settings-blocked-person"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        // Avatar content is built from the person's id, display name and avatarRevision.
        AvatarStamp(
            content = PersonAvatar.content(person.id, person.displayName, person.avatarRevision),
            size = AvatarSize.Xl,
        )
        // weight(1f): the name+handle Column takes the leftover row width and ellipsizes
        // independently, keeping the Unblock button in view.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Spacing.section)) {
            // The name stays on one line and is cut with an ellipsis when it is too long.
            LifeOSText(
                text = person.displayName,
                style = TextStyle.LabelXl,
                color = Palette.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // When handle is null, no second line is drawn; otherwise it gets an "@" prefix, so a
            // handle of "sam" shows as "@sam".
            person.handle?.let {
                LifeOSText(
                    text = "@$it",
                    style = TextStyle.Label,
                    color = Palette.inkMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Disabled while the row is locked; shows the busy state while an unblock is in flight.
        LifeOSButton(
            title =
                text(
                    StringKeys.peopleBlockUnblock,
                ),
            testId = "settings-blocked-person-unblock",
            onClick = unblock,
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
            busy = status.busy,
            enabled = status.locked.not(),
        )
    }
}
