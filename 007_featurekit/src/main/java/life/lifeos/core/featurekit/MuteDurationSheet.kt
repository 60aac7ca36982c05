/*
 * Shows a sheet of mute durations for a room, with a hint line above a card that holds one row per
 * duration. The sheet hands its content a control object, and each row uses it to close the sheet
 * before passing the chosen duration to the caller. The column is marked to scroll, so a long list
 * is not cut off.
 */
package life.lifeos.core.featurekit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.contracts.RoomMuteDuration
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.MenuRow
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Lets the user pick how long to mute a room, one row per [RoomMuteDuration.known] entry.
 * Picking a row closes the sheet and then calls [onPick] with that duration.
 */
@Composable
fun MuteDurationSheet(
    onPick: (RoomMuteDuration) -> Unit,
    onDismiss: () -> Unit,
) {
    // onDismiss goes straight to the sheet, so closing the sheet without tapping a row never calls
    // onPick.
    LifeOSSheet(
        onDismiss = onDismiss,
        head = SheetHead(title = text(StringKeys.messengerRoomPreferencesPickerTitle)),
    ) { control ->
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState())
                .formColumn(),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
            horizontalAlignment = Alignment.Start,
        ) {
            // The hint uses the same horizontal inset of step4 as the card below, so the text and
            // the rows line up.
            LifeOSText(
                text = text(StringKeys.messengerRoomPreferencesPickerHint),
                style = TextStyle.BodyS,
                modifier = Modifier.padding(horizontal = Spacing.step4),
                color = Palette.inkSecondary,
            )
            // The card's test tag lets UI tests find the whole list, while each row gets its own
            // id of "room-menu-mute-" followed by that duration's testSuffix.
            SectionCard(
                modifier = Modifier
                    .padding(start = Spacing.step4, end = Spacing.step4, bottom = Spacing.step4)
                    .testTag("mute-duration-picker"),
            ) {
                // Rows appear in the order of RoomMuteDuration.known, and an empty list leaves the
                // card with no rows. In each click, control.close() runs before onPick.
                RoomMuteDuration.known.forEach { duration ->
                    MenuRow(
                        title = text(duration.label),
                        testId = "room-menu-mute-${duration.testSuffix}",
                        onClick = {
                            control.close()
                            onPick(duration)
                        },
                    )
                }
            }
        }
    }
}
