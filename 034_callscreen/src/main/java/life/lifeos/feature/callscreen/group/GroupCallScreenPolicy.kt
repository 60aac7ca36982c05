package life.lifeos.feature.callscreen.group

import life.lifeos.core.callmedia.CallPermissions
import life.lifeos.core.groupcalls.GroupCall
import life.lifeos.core.groupcalls.GroupCallPhase
import life.lifeos.feature.callscreen.BackAction

/**
 * The screen behaviour the call state implies, separated from the composables
 * so the rules can be tested in plain Kotlin.
 */
object GroupCallScreenPolicy {

    /** A call is alive only while we are still joining or talking in it. */
    fun isLive(call: GroupCall?): Boolean =
        call != null &&
            (call.phase == GroupCallPhase.Joining || call.phase == GroupCallPhase.Active)

    /** There is a call, but it is no longer joining or active. */
    fun isOver(call: GroupCall?): Boolean = call != null && !isLive(call)

    /** The call was closed, so the screen steps back to the chat. */
    fun returnsToChat(call: GroupCall?): Boolean =
        call?.phase is GroupCallPhase.Closed

    /**
     * The call screen covers everything unless the call is closed or a live
     * call is minimized; an over call stays full-screen even when minimized.
     */
    fun coversScreen(call: GroupCall?): Boolean =
        call != null && !returnsToChat(call) && !(call.minimized && !isOver(call))

    /** The bar shows only for a live call that is minimized. */
    fun showsMinimized(call: GroupCall?): Boolean = isLive(call) && call?.minimized == true

    /**
     * What system Back means: nothing when the screen is not covered, dismiss
     * for an over call, minimize for a live one.
     */
    fun backAction(call: GroupCall?): BackAction = when {
        // Checked first so a null, closed or minimized live call yields None before isOver, which
        // is also true for a closed call.
        !coversScreen(call) -> BackAction.None
        // Reaching here means the screen is covered, so any non-closed phase other than Joining or
        // Active dismisses, even when minimized; a covered live call falls through to Minimize.
        isOver(call) -> BackAction.Dismiss
        else -> BackAction.Minimize
    }

    /**
     * Holds the display awake for a live, full-screen call while our camera is
     * on or any tile shows video.
     */
    fun keepsScreenOn(call: GroupCall?): Boolean =
        isLive(call) && call?.minimized == false &&
            (call.controls.cameraEnabled || call.tiles.any { it.video != null })

    /**
     * Whether the control chrome fades away: only in an active call with no
     * notice showing and video from someone else.
     */
    fun hidesControls(call: GroupCall): Boolean =
        call.phase == GroupCallPhase.Active &&
            call.notice == null &&
            call.tiles.any { !it.isLocal && it.video != null }

    /** Ending for everyone needs the right to end and an active call. */
    fun canEndForAll(call: GroupCall): Boolean =
        call.canEnd && call.phase == GroupCallPhase.Active

    /**
     * The camera permissions to request for [call]; empty when the camera is
     * already enabled.
     */
    fun cameraPermissions(call: GroupCall): List<String> =
        if (call.controls.cameraEnabled) emptyList() else CallPermissions.camera
}
