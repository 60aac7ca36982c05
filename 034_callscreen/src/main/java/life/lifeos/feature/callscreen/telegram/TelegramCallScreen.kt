/*
 * Shows a full-screen Telegram call driven by a session. TelegramCallScreen collects the session's
 * phase and mute flows, resolves a display name, and packs them with call services into
 * TelegramCallFacts. TelegramCallView uses TelegramCallVideoPolicy to pick the video or the voice
 * view, and in either case adds AutoDismiss, which closes the screen shortly after some ended
 * calls. VoiceView puts the Person identity block above controls chosen by phase: answer buttons
 * while incoming, ended controls after the call, and active buttons otherwise. Phase also picks
 * the test tag of each surface.
 */
package life.lifeos.feature.callscreen.telegram

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.delay

import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegramcalls.TelegramCallPhase
import life.lifeos.core.telegramcalls.TelegramCallSession
import life.lifeos.feature.callscreen.AnswerButtonIds
import life.lifeos.feature.callscreen.KeepScreenOn
import life.lifeos.feature.callscreen.EndedControlIds
import life.lifeos.feature.callscreen.EndedControlState
import life.lifeos.feature.callscreen.IncomingCallActions
import life.lifeos.feature.callscreen.AnswerButtons
import life.lifeos.feature.callscreen.EndedControls

/** Full-screen Telegram call. The action surface is a host-owned [TelegramCallActions].
 *  Video sits behind the `TelegramCallVideo` peer — when it is absent or policy says no, the
 *  voice surface renders. */
@Composable
fun TelegramCallScreen(session: TelegramCallSession, services: AppServices, actions: TelegramCallActions) {
    val phase by session.phase.collectAsStateWithLifecycle()
    val muted by session.muted.collectAsStateWithLifecycle()
    val resolvedName = rememberPeerTitle(session, services)
    // A null peer title falls back to the Telegram settings title string, so the name line always
    // has text.
    val fallback = if (resolvedName != null) {
        resolvedName
    } else {
        text(StringKeys.telegramSettingsTitle)
    }
    val video = rememberTelegramCallVideo(session, services.telegramCallVideo)
    val facts = TelegramCallFacts(
        phase = phase, muted = muted, name = fallback, peerKey = session.peerKey.orEmpty(),
        audio = services.callAudio, devices = services.telegramCallDevices, video = video,
    )
    // The answer callback is remembered per actions and video pair, so the same lambda is reused
    // across recompositions. It asks for a video answer only when a video peer exists and rings
    // with video, so a null video answers as voice.
    AnswerFromCard(facts, services.telegramCalls.cards.answers, remember(actions, video) {
        { actions.answer(video?.ringsWithVideo == true) }
    })
    TelegramCallView(facts, services.logger, actions)
}

/** Stateless presentation of [facts]: the video view when policy allows it, otherwise the
 *  voice view. */
@Composable
fun TelegramCallView(facts: TelegramCallFacts, logger: Logger, actions: TelegramCallActions) {
    val phase = facts.phase
    val video = facts.video
    // With no video peer there is no remote picture, and the short-circuit skips reading tracks.
    val remotePicture = video != null && video.tracks.pictures().remote
    // The screen is kept on only while the video view is shown. The voice view leaves the
    // screen-on state alone.
    if (video != null && TelegramCallVideoPolicy.showsVideo(phase, video.camera.on, remotePicture)) {
        KeepScreenOn(true)
        TelegramCallVideoView(facts, video, actions, logger)
    } else {
        VoiceView(facts, logger, actions)
    }
    // Runs after both branches, so auto-close works the same for video and voice calls.
    AutoDismiss(phase, actions.dismiss)
}

/**
 * Voice layout for every phase, used whenever the video view is not shown.
 */
@Composable
private fun VoiceView(facts: TelegramCallFacts, logger: Logger, actions: TelegramCallActions) {
    val phase = facts.phase
    Column(
        Modifier
            .fillMaxSize()
            .background(Palette.canvas)
            .safeDrawingPadding()
            .padding(Spacing.step5)
            .testTag(screenTag(phase)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Person(facts, avatar = true)
        // The weighted spacer takes up the spare height and pushes the controls to the bottom of
        // the column.
        Spacer(Modifier.weight(1f))
        when {
            // Incoming is matched by equality, while Ended is matched by type because it carries
            // data such as its end.
            phase == TelegramCallPhase.Incoming ->
                AnswerButtons(
                    facts.video?.ringsWithVideo == true,
                    ANSWER_IDS,
                    IncomingCallActions(actions.decline, actions.answer),
                )
            // needsSettings decides, from the ended phase, the state given to the ended controls,
            // whose ids include an open-settings tag.
            phase is TelegramCallPhase.Ended -> EndedControls(
                EndedControlState(TelegramCallText.needsSettings(phase), ENDED_IDS),
                logger, actions.dismiss,
            )
            else -> {
                // The camera notice appears only when a video peer exists and its camera reports a
                // notice.
                facts.video?.camera?.notice?.let { CameraNotice(it, actions.camera, logger) }
                ActiveButtons(facts, actions, false)
            }
        }
    }
}

/** Identity block: optional portrait, the name, and a status line that ticks with call time. */
@Composable
fun Person(facts: TelegramCallFacts, avatar: Boolean) {
    val phase = facts.phase
    val localizer = LocalLocalizer.current
    // The now value comes from rememberCallNow, which is keyed on phase, so the status line can
    // show elapsed call time.
    val now by rememberCallNow(phase)
    // A video-ringing call uses the policy's video status for the phase, if the policy gives one.
    // If the policy gives null, or the call does not ring with video, the generic status built
    // from phase, localizer and now is used.
    val status = facts.video?.takeIf { it.ringsWithVideo }
        ?.let { TelegramCallVideoPolicy.videoStatus(phase) }
        ?.let { text(it) } ?: TelegramCallText.status(phase, localizer, now)
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Spacing.step2), horizontalAlignment = Alignment.CenterHorizontally) {
        if (avatar) {
            AvatarStamp(AvatarContent.Initials(facts.name, facts.peerKey),
                Modifier.padding(bottom = Spacing.step4, top = Spacing.step6), AvatarSize.Hero)
        }
        LifeOSText(facts.name, TextStyle.Display, Modifier.testTag("telegram-call-title"), Palette.ink, textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis)
        LifeOSText(status, TextStyle.BodyXl, Modifier.testTag("telegram-call-status"), Palette.inkSecondary, TextAlign.Center)
        // Small print, present for the whole connected call.
        if (phase is TelegramCallPhase.Connected) {
            LifeOSText(text(StringKeys.nativeTelegramCallStatusSecure), TextStyle.Body,
                Modifier.testTag("telegram-call-secure"), Palette.inkSecondary, TextAlign.Center)
        }
    }
}

@Composable
private fun AutoDismiss(phase: TelegramCallPhase, dismiss: () -> Unit) {
    // Quiet is true only for an Ended phase whose end the policy says closes itself. Every other
    // phase yields null, which gives false.
    val quiet = (phase as? TelegramCallPhase.Ended)?.end?.let(TelegramCallScreenPolicy::closesItself) == true
    // Keyed on quiet, so the delay starts once when quiet becomes true. If the phase changes so
    // that quiet turns false within 1.2 seconds, the effect is cancelled and dismiss is never
    // called.
    LaunchedEffect(quiet) {
        if (quiet) {
            delay(AUTO_DISMISS)
            dismiss()
        }
    }
}

private val AUTO_DISMISS = 1.2.seconds

private val ENDED_IDS = EndedControlIds(settings = "telegram-call-open-settings", dismiss = "telegram-call-dismiss")

private val ANSWER_IDS = AnswerButtonIds(
    reject = "telegram-call-reject",
    acceptAudio = "telegram-call-accept-audio",
    accept = "telegram-call-accept",
)

/**
 * Each phase that is neither incoming nor ended counts as active, so a Connected call gets
 * "telegram-call-active".
 */
private fun screenTag(phase: TelegramCallPhase) = when {
    phase == TelegramCallPhase.Incoming -> "telegram-call-incoming"
    phase is TelegramCallPhase.Ended -> "telegram-call-ended"
    else -> "telegram-call-active"
}
