/*
 * Draws the footer under the invite picker: status lines, a hint and the submit button. It
 * collects the picker's selection state and the invitations state, derives the room's seat limit,
 * and works out whether submitting is allowed. The button launches picker.submit() in the picker's
 * own scope and goes back only when that call returns true. Two private Localizer extensions build
 * the hint text and the button title.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.gutter
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.InviteListView
import life.lifeos.feature.roomdetails.model.InvitePickerModel
import life.lifeos.feature.roomdetails.rules.InviteSeats
import life.lifeos.feature.roomdetails.rules.RoomAccess

@Composable
internal fun InviteFooter(
    picker: InvitePickerModel,
    access: RoomAccess,
    view: InviteListView,
) {
    val localizer = LocalLocalizer.current
    val state by picker.state.collectAsStateWithLifecycle()
    val invitations by picker.invitations.state.collectAsStateWithLifecycle()
    // A null result means the room sets no seat limit, so withoutSeats falls back to false and the
    // hint has no seat line.
    val seats = InviteSeats.of(access.room.inviteSeats)
    val count = state.selected.size
    val withoutSeats = seats?.exceeded(count) ?: false
    val ready = picker.invitations.ready(access.managesRoster)
    val busy = invitations.inviting
    val containment = LocalSheetKind.current
    // Inside a sheet, the gutter comes from that sheet kind. Outside any sheet it is
    // Spacing.step4.
    val gutter = containment?.let { pane -> pane.gutter } ?: Spacing.step4
    // Modal sheets stretch the footer to full width. Every other case, including no sheet, uses
    // the shared form column.
    Column(
        if (containment == SheetKind.Modal) Modifier.fillMaxWidth() else Modifier.formColumn(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            Modifier.padding(start = gutter, top = Spacing.step2, end = gutter),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        ) {
            if (withoutSeats) {
                InlineStatus(
                    text(StringKeys.conversationInviteWithoutSeats),
                    tone = InlineStatusTone.Error,
                )
            }
            if (!ready) {
                InlineStatus(
                    text(StringKeys.conversationInviteChecking),
                    tone = InlineStatusTone.Loading,
                )
            }
            if (view.listed) {
                LifeOSText(
                    localizer.inviteHint(access, seats),
                    style = TextStyle.Label,
                    modifier = Modifier.testTag("room-invite-hint"),
                    color = Palette.inkMuted,
                )
            }
        }
        ActionBar(
            ActionBarItem(
                localizer.submitTitle(access, count, busy),
                "room-invite-submit",
                remember(picker) {
                    {
                        // If submit returns false, the screen stays open so the user can retry or
                        // change the selection.
                        picker.scope.launch { if (picker.submit()) picker.invitations.details.services.back() }
                        // This makes the lambda return Unit rather than the Job from launch.
                        Unit
                    }
                },
            ),
            busy = busy,
            enabled = count > 0 && !withoutSeats && ready && view != InviteListView.Loading,
        )
    }
}

// Room or group hint, followed by the seat line when the room limits invite seats.
private fun Localizer.inviteHint(access: RoomAccess, seats: InviteSeats?): String {
    val base = text(
        if (access.isGroup) StringKeys.conversationInviteGroupHint else StringKeys.conversationInviteRoomHint,
    )
    if (seats == null) {
        return base
    }
    // With free 2 and limit 5, the line gets count 2 and limit 5. When free is 0 or below, only
    // the limit is shown, as the full message.
    val line = if (seats.free > 0) {
        text(
            StringKeys.conversationInviteSeatsFree,
            mapOf("count" to seats.free, "limit" to seats.limit),
        )
    } else {
        text(StringKeys.conversationInviteSeatsFull, mapOf("count" to seats.limit))
    }
    // The room or group hint and the seat line are joined through one template.
    return text(StringKeys.nativeRoomDetailsHintWithSeats, mapOf("hint" to base, "seats" to line))
}

private fun Localizer.submitTitle(access: RoomAccess, count: Int, busy: Boolean): String =
    when {
        // Busy is checked first, so the pending title replaces the count while an invite is
        // running.
        busy -> text(StringKeys.conversationInvitePending)
        // Channels use subscribe wording. Rooms and groups use invite wording.
        count == 0 -> text(
            if (access.isChannel) StringKeys.conversationInviteSubscribe else StringKeys.conversationInviteSubmit,
        )
        else -> text(
            if (access.isChannel) {
                StringKeys.conversationInviteSubscribeSelected
            } else {
                StringKeys.conversationInviteSubmitSelected
            },
            mapOf("count" to count),
        )
    }
