/*
 * Exercises the pure policies behind the call screens. These cover where a one-to-one call is
 * placed, what back does, which video feed fills the stage, the status and end texts, and the
 * chrome's idle hiding. Matching rules are also checked for group calls, the TelegramCall types
 * and the voice mode bar. Most checks build an ActiveCall through one helper and vary only the
 * field the rule reads, so each assertion isolates one input. Only the chrome test runs
 * coroutines; the rest are plain calls on stateless objects.
 */
package life.lifeos.feature.callscreen

import java.time.Instant
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import life.lifeos.core.callmedia.CallPermissions
import life.lifeos.core.callmedia.CallTone
import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.calls.CallEnd
import life.lifeos.core.calls.CallNotice
import life.lifeos.core.calls.CallStateMessage
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.groupcalls.GroupCall
import life.lifeos.core.groupcalls.GroupCallPhase
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegramcalls.TelegramCallEnd
import life.lifeos.core.telegramcalls.TelegramCallPhase
import life.lifeos.core.voicemode.VoiceModeState
import life.lifeos.feature.callscreen.group.GroupCallLayout
import life.lifeos.feature.callscreen.group.GroupCallScreenPolicy
import life.lifeos.feature.callscreen.telegram.TelegramCallPictures
import life.lifeos.feature.callscreen.telegram.TelegramCallScreenPolicy
import life.lifeos.feature.callscreen.telegram.TelegramCallTonePolicy
import life.lifeos.feature.callscreen.telegram.TelegramCallVideoPolicy

/** The rules the call screens act on: where a call shows, what its controls do, and when it leaves. */
class CallScreenRulesTest {
    /**
     * The catalogue is English, and expected texts are looked up through this same localizer
     * rather than written out.
     */
    private val localizer = Localizer(CatalogLocale.En)
    /**
     * Start instant of every active call, so status times are offsets from it.
     */
    private val since = Instant.parse("2026-01-01T10:00:00Z")

    /**
     * The defaults describe an outgoing video call with the own camera on, no remote state yet,
     * not minimized and with no notice; each test overrides only what it checks.
     */
    private fun call(
        phase: ActiveCall.Phase,
        incoming: Boolean = false,
        media: CallMedia = CallMedia.Video,
        camera: Boolean = true,
        remote: CallStateMessage? = null,
        minimized: Boolean = false,
        notice: CallNotice? = null,
    ) = ActiveCall("c1", "r1", media, incoming, "Ann", phase, camera = camera, remote = remote, minimized = minimized, notice = notice)

    @Test
    fun anIncomingCallRingsAsACardOnAWideWindowAndFullScreenOnANarrowOne() {
        // Here regular = true stands for the wide window named in the test.
        val ringing = call(ActiveCall.Phase.Ringing, incoming = true)
        // On a wide window a ringing incoming call gets no placement from this policy.
        assertEquals(CallPlacement.None, CallScreenPolicy.placement(ringing, regular = true))
        // On a narrow window it takes the whole window.
        assertEquals(CallPlacement.Window, CallScreenPolicy.placement(ringing, regular = false))
        // Once answered it takes the column beside the chat; minimized it asks for no place.
        val active = call(ActiveCall.Phase.Active(since))
        assertEquals(CallPlacement.Column, CallScreenPolicy.placement(active, regular = true))
        assertEquals(CallPlacement.None, CallScreenPolicy.placement(active.copy(minimized = true), regular = true))
        // A ringing incoming call is not ongoing yet, a ringing outgoing one is; an ended one never.
        assertFalse(OngoingCall.isOngoing(ringing))
        // The helper defaults to outgoing, so this ringing call counts as ongoing.
        assertTrue(OngoingCall.isOngoing(call(ActiveCall.Phase.Ringing)))
        assertFalse(OngoingCall.isOngoing(call(ActiveCall.Phase.Ended(CallEnd.HungUp))))
    }

    @Test
    fun backMinimizesALiveCallDismissesAnEndedOneAndSparesARingingOne() {
        // Back on a live call minimizes it rather than hanging up.
        assertEquals(BackAction.Minimize, CallScreenPolicy.backAction(call(ActiveCall.Phase.Active(since)), regular = false))
        assertEquals(BackAction.Dismiss, CallScreenPolicy.backAction(call(ActiveCall.Phase.Ended(CallEnd.Busy)), regular = false))
        // A ringing incoming call ignores back, and with no call there is nothing to do.
        assertEquals(BackAction.None, CallScreenPolicy.backAction(call(ActiveCall.Phase.Ringing, incoming = true), regular = false))
        assertEquals(BackAction.None, CallScreenPolicy.backAction(null, regular = false))
        // The screen stays on for a video call with the camera on; an audio call with the camera
        // off lets it sleep.
        assertTrue(CallScreenPolicy.keepsScreenOn(call(ActiveCall.Phase.Active(since))))
        assertFalse(CallScreenPolicy.keepsScreenOn(call(ActiveCall.Phase.Active(since), media = CallMedia.Audio, camera = false)))
    }

    @Test
    fun theStageShowsTheFeedTheOtherSideSaidItSends() {
        // live has no remote state message.
        val live = call(ActiveCall.Phase.Active(since))
        // Nothing shows before the track arrives, even for a screen share.
        assertEquals(RemoteVideo.None, CallScreenPolicy.remoteVideo(live.copy(remote = CallStateMessage(mic = true, camera = true, screen = true)), hasTrack = false))
        // Screen is chosen when the remote side reports screen on and camera off and a track is
        // present.
        assertEquals(RemoteVideo.Screen, CallScreenPolicy.remoteVideo(live.copy(remote = CallStateMessage(mic = true, camera = false, screen = true)), hasTrack = true))
        // With neither camera nor screen reported, a track alone shows nothing.
        assertEquals(RemoteVideo.None, CallScreenPolicy.remoteVideo(live.copy(remote = CallStateMessage(mic = true, camera = false)), hasTrack = true))
        // With no remote state at all, a video call that has a track shows the camera feed.
        assertEquals(RemoteVideo.Camera, CallScreenPolicy.remoteVideo(live, hasTrack = true))

        // A swap needs a remote feed and the own camera on.
        assertEquals(Feed.Local, CallScreenPolicy.stage(live, RemoteVideo.Camera, swapped = true).feed)
        // Swapping with the own camera off keeps the remote feed on the stage.
        assertEquals(Feed.Remote, CallScreenPolicy.stage(live.copy(camera = false), RemoteVideo.Camera, swapped = true).feed)
        // With no remote video and no swap, the avatar fills the stage.
        assertTrue(CallScreenPolicy.stage(live, RemoteVideo.None, swapped = false).showsAvatar)

        // Controls give way to the feed only in an active call with no notice up.
        assertTrue(CallScreenPolicy.hidesControls(live, RemoteVideo.Camera))
        // Any notice keeps the controls shown.
        assertFalse(CallScreenPolicy.hidesControls(live.copy(notice = CallNotice.CameraLost), RemoteVideo.Camera))
        // A connecting call is not yet active, so its controls stay.
        assertFalse(CallScreenPolicy.hidesControls(call(ActiveCall.Phase.Connecting), RemoteVideo.Camera))
        // A lost-microphone notice gets a null lifetime, so it is not timed; a lost-camera notice
        // lasts 8,000 ms.
        assertNull(CallScreenPolicy.noticeLifetime(CallNotice.MicrophoneLost))
        assertEquals(8_000, CallScreenPolicy.noticeLifetime(CallNotice.CameraLost)?.inWholeMilliseconds)
    }

    @Test
    fun theStatusLineTicksAndTheEndSaysWhy() {
        val live = call(ActiveCall.Phase.Active(since))
        // 65,900 ms holds 65 whole seconds, shown as 1:05; the extra 900 ms is dropped, not
        // rounded up.
        assertEquals("1:05", CallText.status(live, localizer, since.plusMillis(65_900)))
        // Before the call is active the status is the connecting text, not a timer.
        assertEquals(localizer.text(StringKeys.conversationCallStatusConnecting), CallText.status(call(ActiveCall.Phase.Connecting), localizer, since))
        // Hang-ups and declines end quietly; failures name their cause and only a denied
        // microphone points to the settings.
        assertNull(CallText.end(CallEnd.HungUp, localizer))
        // A known failure reason maps to its own text.
        assertEquals(localizer.text(StringKeys.nativeCallsNoRelay), CallText.end(CallEnd.Failed("no_relay"), localizer))
        // An unknown reason falls back to the generic failure text.
        assertEquals(localizer.text(StringKeys.conversationCallFailureFailed), CallText.end(CallEnd.Failed("odd"), localizer))
        // Being answered elsewhere shows up as the stage text of the ended call.
        assertEquals(localizer.text(StringKeys.errorsCallAnsweredElsewhere), CallText.stage(call(ActiveCall.Phase.Ended(CallEnd.AnsweredElsewhere)), localizer))
        assertTrue(CallText.needsSettings(CallEnd.Failed("microphone_denied")))
        // The match is on the whole reason, so "microphone" alone does not point to the settings.
        assertFalse(CallText.needsSettings(CallEnd.Failed("microphone")))
    }

    @Test
    fun theChromeTogglesAndHidesWhenIdleOnlyWhereItMayHide() = runBlocking {
        // hides = false marks a chrome that must stay visible.
        val fixed = CallChromeState(hides = false, idle = 1.milliseconds)
        // Neither toggle nor the idle wait may hide it; calling hideWhenIdle directly also shows
        // that it returns here.
        fixed.toggle()
        fixed.hideWhenIdle()
        assertTrue(fixed.visible)

        // The chrome starts visible, since a single toggle hides it.
        val hiding = CallChromeState(hides = true, idle = 20.milliseconds)
        hiding.toggle()
        assertFalse(hiding.visible)
        // Hovering brings the chrome back.
        hiding.hovered()
        assertTrue(hiding.visible)
        // hideWhenIdle runs in a child coroutine so the test can poll visible while it waits out
        // the 20 ms idle time.
        val idle = launch { hiding.hideWhenIdle() }
        // Polls every 5 ms and fails with a timeout if the chrome is still visible after two
        // seconds.
        withTimeout(2_000) { while (hiding.visible) kotlinx.coroutines.delay(5) }
        // Cancelling the child lets runBlocking finish, since runBlocking waits for all of its
        // children.
        idle.cancel()
    }

    @Test
    fun aGroupCallCoversTheScreenUntilMinimizedAndBackFollowsItsPhase() {
        // An audio group call in the active phase that this user may end.
        val active = GroupCall("r1", "Team", CallMedia.Audio, "g1", GroupCallPhase.Active, canEnd = true)
        assertTrue(GroupCallScreenPolicy.coversScreen(active))
        // Back minimizes a covering call; once it is minimized, back does nothing.
        assertEquals(BackAction.Minimize, GroupCallScreenPolicy.backAction(active))
        val minimized = active.copy(minimized = true)
        assertFalse(GroupCallScreenPolicy.coversScreen(minimized))
        assertTrue(GroupCallScreenPolicy.showsMinimized(minimized))
        assertEquals(BackAction.None, GroupCallScreenPolicy.backAction(minimized))
        // Ending the call for everyone needs both the active phase and canEnd.
        assertTrue(GroupCallScreenPolicy.canEndForAll(active))
        assertFalse(GroupCallScreenPolicy.canEndForAll(active.copy(phase = GroupCallPhase.Joining)))
        assertFalse(GroupCallScreenPolicy.canEndForAll(active.copy(canEnd = false)))
        // The camera asks for its permission only when it is to be turned on.
        assertEquals(CallPermissions.camera, GroupCallScreenPolicy.cameraPermissions(active))
        // A video call asks for no permission, while the audio call above asks for the camera
        // permission.
        assertTrue(GroupCallScreenPolicy.cameraPermissions(active.copy(media = CallMedia.Video)).isEmpty())
        assertTrue(OngoingCall.isGroupOngoing(active))
        // With no group call, nothing is ongoing.
        assertFalse(OngoingCall.isGroupOngoing(null))
    }

    @Test
    fun theGroupGridGrowsItsColumnsWithTheParticipants() {
        // Examples: one tile gives one column; two tiles give two columns on a wide window but one
        // on a narrow one; five give three and twelve give four.
        assertEquals(1, GroupCallLayout.columns(1, wide = true))
        assertEquals(2, GroupCallLayout.columns(2, wide = true))
        assertEquals(1, GroupCallLayout.columns(2, wide = false))
        assertEquals(3, GroupCallLayout.columns(5, wide = true))
        assertEquals(4, GroupCallLayout.columns(12, wide = true))
        // Rows are the participant count divided by the columns and rounded up: 5 over 3 gives 2,
        // and no participants give 0.
        assertEquals(2, GroupCallLayout.rows(5, 3))
        assertEquals(0, GroupCallLayout.rows(0, 3))
    }

    @Test
    fun aTelegramCallMinimizesOnlyMidCallAndClosesItselfAfterAQuietEnd() {
        // A connected phase; its argument stays 0 in every check.
        val connected = TelegramCallPhase.Connected(0)
        // Back minimizes mid-call; an incoming call ignores it.
        assertEquals(BackAction.Minimize, TelegramCallScreenPolicy.backAction(connected, minimized = false))
        assertEquals(BackAction.None, TelegramCallScreenPolicy.backAction(TelegramCallPhase.Incoming, minimized = false))
        // An ended call is dismissed even when it is minimized.
        assertEquals(BackAction.Dismiss, TelegramCallScreenPolicy.backAction(TelegramCallPhase.Ended(TelegramCallEnd.Busy), minimized = true))
        // The minimized pill shows for a connected call but not for an incoming one.
        assertTrue(TelegramCallScreenPolicy.showsPill(connected, minimized = true))
        assertFalse(TelegramCallScreenPolicy.showsPill(TelegramCallPhase.Incoming, minimized = true))
        // A missed incoming call closes its screen by itself; a declined one does not.
        assertTrue(TelegramCallScreenPolicy.closesItself(TelegramCallEnd.MissedIncoming))
        assertFalse(TelegramCallScreenPolicy.closesItself(TelegramCallEnd.Declined))
        // Only a visible incoming call (or one whose ringtone may play unseen) rings; calling out rings back.
        assertEquals(CallTone.Ringtone, TelegramCallTonePolicy.toneOf(TelegramCallPhase.Incoming, visible = true, ringtoneNeedsForeground = true))
        // When hidden, and the ringtone needs the foreground, an incoming call stays silent.
        assertNull(TelegramCallTonePolicy.toneOf(TelegramCallPhase.Incoming, visible = false, ringtoneNeedsForeground = true))
        // An outgoing call plays ringback even when it is not visible.
        assertEquals(CallTone.Ringback, TelegramCallTonePolicy.toneOf(TelegramCallPhase.Calling, visible = false, ringtoneNeedsForeground = true))
        // A connected call plays no tone.
        assertNull(TelegramCallTonePolicy.toneOf(connected, visible = true, ringtoneNeedsForeground = false))
    }

    @Test
    fun aTelegramVideoCallLeadsWithTheRemoteFeedAndSwapsOnlyWithTwo() {
        // Both a remote and a local picture exist.
        val both = TelegramCallPictures(remote = true, local = true)
        val connected = TelegramCallPhase.Connected(0)
        // With two pictures the swap flag picks which one leads: swapped gives local, otherwise
        // remote.
        assertEquals(Feed.Local, TelegramCallVideoPolicy.stage(connected, both, swapped = true).feed)
        assertEquals(Feed.Remote, TelegramCallVideoPolicy.stage(connected, both, swapped = false).feed)
        // The own preview fills the screen while ringing out, not once connected.
        val own = TelegramCallPictures(remote = false, local = true)
        // While calling out with only the own picture, the preview leads.
        assertEquals(Feed.Local, TelegramCallVideoPolicy.stage(TelegramCallPhase.Calling, own, swapped = false).feed)
        // Once connected, the remote feed leads even before a remote picture exists.
        assertEquals(Feed.Remote, TelegramCallVideoPolicy.stage(connected, own, swapped = false).feed)
        // With one picture there is nothing to swap with.
        assertFalse(TelegramCallVideoPolicy.stage(connected, own, swapped = true).canSwap)
        // A connected call shows video from the remote picture alone, with the own camera off.
        assertTrue(TelegramCallVideoPolicy.showsVideo(connected, cameraOn = false, remotePicture = true))
        // An incoming call shows no video even with the camera on.
        assertFalse(TelegramCallVideoPolicy.showsVideo(TelegramCallPhase.Incoming, cameraOn = true, remotePicture = true))
    }

    @Test
    fun theVoiceModeBarGivesWayToTheMinimizedCall() {
        // A non-idle state; Starting is used here.
        val live = VoiceModeState.Starting(roomId = "agent-room")
        // With no front route, only the flags decide.
        val front: Route? = null
        // The bar shows unless a call is minimized or the bar is hosted elsewhere.
        assertTrue(VoiceModeBarPolicy.shows(live, front, callMinimized = false, hostedElsewhere = false))
        assertFalse(VoiceModeBarPolicy.shows(live, front, callMinimized = true, hostedElsewhere = false))
        assertFalse(VoiceModeBarPolicy.shows(live, front, callMinimized = false, hostedElsewhere = true))
        assertFalse(VoiceModeBarPolicy.shows(VoiceModeState.Idle, front, callMinimized = false, hostedElsewhere = false))
    }
}
