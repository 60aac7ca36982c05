/*
 * Turns a room's swipe plan into the row's edge swipe actions. RowSwipePlan picks which RowSwipe
 * values sit at each edge, and each one is wrapped into a SwipeAction with a localized title. A
 * tap runs the matching room operation through the host's model, sheets or coroutine scope. Write
 * access is read when the set is built, and without it every action shows the offline warning
 * toast.
 */
package life.lifeos.feature.roomlist.list

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.designsystem.EdgeSwipeActions
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.SwipeAction
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.rememberCanWrite
import life.lifeos.core.designsystem.rememberHaptic
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomlist.RoomListModel

/**
 * The row's swipe set, built from its plan. Without write access an action only
 * shows the offline toast.
 */
@Composable
fun rowSwipeActions(
    room: RoomEntry,
    flags: RowFlags,
    host: RegisterHost,
): EdgeSwipeActions {
    val haptic = rememberHaptic()
    val localizer = LocalLocalizer.current
    val canWrite = rememberCanWrite()
    // Keyed on canWrite too, since the perform lambdas capture its value at build time; without
    // that key the set would keep the old access check.
    return remember(room, flags, host, haptic, localizer, canWrite) {
        val plan = RowSwipePlan.of(room, flags)
        val action: (RowSwipe) -> SwipeAction = { swipe ->
            SwipeAction(
                title = localizer.text(swipe.titleFor(room)),
                icon = swipe.icon,
                testId = swipe.testId,
                perform = {
                    if (canWrite) swipe.perform(room, host, haptic)
                    else host.model.context.toast(localizer.text(StringKeys.nativeOfflineUnavailable), ToastCenter.Kind.Warning)
                },
                destructive = swipe.destructive,
                tone = swipe.tone,
            )
        }
        // Start and end keep the plan's order and share one builder.
        EdgeSwipeActions(start = plan.start.map(action), end = plan.end.map(action))
    }
}

private fun RowSwipe.perform(
    room: RoomEntry,
    host: RegisterHost,
    haptic: (Haptic) -> Unit,
) {
    val model = host.model
    when (this) {
        // Both share one branch, and the boolean passed is true only for Pin.
        RowSwipe.Pin, RowSwipe.Unpin ->
            host.scope.launch { model.preferences.pin(room, this@perform == RowSwipe.Pin) }
        // Haptic feedback fires only when the call reports success.
        RowSwipe.Read ->
            host.scope.launch { if (model.markRead(room)) haptic(Haptic.Success) }
        RowSwipe.Unread ->
            host.scope.launch { if (model.preferences.markUnread(room, true)) haptic(Haptic.Success) }
        // Opens the mute sheet rather than muting at once; unmuting has no sheet.
        RowSwipe.Mute -> host.sheets.mute(room)
        RowSwipe.Unmute -> host.scope.launch { model.preferences.unmute(room) }
        RowSwipe.Archive -> model.actions.archive(room)
        RowSwipe.Exit -> host.exit(room)
        // Only records the room on the sheets holder; nothing is deleted here.
        RowSwipe.DeleteChat -> host.sheets.deletingChat = room
        RowSwipe.DeleteRoom -> model.actions.askDeletion(room)
    }
}
