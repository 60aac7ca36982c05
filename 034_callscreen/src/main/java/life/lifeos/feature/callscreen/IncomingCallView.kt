/*
 * Builds the ringing-call screen: the caller's name and avatar, a line describing the call's
 * media, and a bottom row with reject and accept buttons. rememberIncomingActions turns the app's
 * call service into decline and answer callbacks that run in a coroutine scope tied to the
 * composition. Answering first goes through the permission gate with the permissions needed for
 * audio or video. On a regular-width layout, it also reveals the current call's chat before
 * accepting. IncomingCallView feeds the call's media into AnswerButtons, which decides between two
 * and three buttons.
 */
package life.lifeos.feature.callscreen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.callmedia.CallPermissionGate
import life.lifeos.core.callmedia.CallPermissions
import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.designsystem.CallButton
import life.lifeos.core.designsystem.CallButtonItem
import life.lifeos.core.designsystem.CallButtonTone
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTheme
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.strings.StringKeys

/**
 * Test tags for the three buttons, passed to AnswerButtons rather than hard-coded there.
 */
private val CALL_ANSWER_IDS = AnswerButtonIds(
    reject = "call-reject",
    acceptAudio = "call-accept-audio",
    accept = "call-accept",
)

/** How much wider the audio-only answer row gap is than the video row's. */
private const val ANSWER_GAP_STEPS = 3

/** The incoming-call actions, remembered with a composition-scoped coroutine scope. */
@Composable
fun rememberIncomingActions(
    services: AppServices,
    permissions: CallPermissionGate,
): IncomingCallActions {
    // This scope is cancelled when the composable leaves composition, which also cancels any
    // decline or accept coroutine still running in it.
    val scope = rememberCoroutineScope()
    // The width class is read in composition; the closure consumes the value.
    val regular = LifeOSTheme.widthClass.isRegular
    val calls = services.calls
    // Because regular is a key, the actions are rebuilt when the width class changes, so the
    // answer closure never holds a stale width value.
    return remember(services, permissions, scope, regular) {
        IncomingCallActions(
            decline = { scope.launch { calls.decline() } },
            answer = { video ->
                permissions.run(CallPermissions.forAnswer(video)) {
                    // The chat is revealed before accept is launched. If there is no current call
                    // value, the reveal is skipped but accept still runs.
                    if (regular) calls.call.value?.let { CallChat.reveal(services.navigator, it.roomId) }
                    scope.launch { calls.accept(video) }
                }
            },
        )
    }
}

/**
 * A ringing call: the caller, and a reject plus one or two accept buttons.
 *
 * Video offers a third button to answer audio-only.
 */
@Composable
fun IncomingCallView(call: ActiveCall, actions: IncomingCallActions) {
    val localizer = LocalLocalizer.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.canvas)
            .safeDrawingPadding()
            .padding(horizontal = Spacing.step5)
            .padding(bottom = Metrics.callControlsBottom)
            .testTag("call-incoming"),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The generic label is only the fallback when no name is known.
        val caller = call.peerName ?: text(StringKeys.conversationCallIncoming)
        CallPerson(
            call = call,
            name = caller,
            avatar = true,
            lines = {
                LifeOSText(
                    text = CallText.media(call.media, localizer),
                    style = TextStyle.BodyXl,
                    modifier = Modifier.testTag("call-status"),
                    color = Palette.inkSecondary,
                )
            },
        )
        // This weighted spacer takes all the leftover height, pushing the answer row to the
        // bottom, above the bottom controls padding.
        Spacer(Modifier.weight(1f))
        AnswerButtons(
            video = call.media == CallMedia.Video,
            ids = CALL_ANSWER_IDS,
            actions = actions,
        )
    }
}

/** The answer row: always a reject and a full accept; the audio-only accept appears for video only. */
@Composable
fun AnswerButtons(video: Boolean, ids: AnswerButtonIds, actions: IncomingCallActions) {
    // With video there are three buttons spaced by step6. Audio-only calls show two buttons, so
    // they are spread three times as wide (step6 × 3).
    val gap = if (video) Spacing.step6 else Spacing.step6 * ANSWER_GAP_STEPS
    Row(horizontalArrangement = Arrangement.spacedBy(gap)) {
        CallButton(
            item = CallButtonItem(
                icon = IconName.PHONE_DOWN,
                label = text(StringKeys.conversationCallReject),
                tone = CallButtonTone.Danger,
                testId = ids.reject,
            ),
            onClick = actions.decline,
        )

        // Only a video call offers this extra button, which answers with video off by calling
        // answer(false).
        if (video) {
            CallButton(
                item = CallButtonItem(
                    icon = IconName.VIDEO_CAMERA_OFF,
                    label = text(StringKeys.conversationCallAcceptWithoutVideo),
                    tone = CallButtonTone.Default,
                    testId = ids.acceptAudio,
                ),
                onClick = remember(actions) { { actions.answer(false) } },
            )
        }

        CallButton(
            item = CallButtonItem(
                icon = if (video) IconName.VIDEO_CAMERA else IconName.PHONE,
                label = text(StringKeys.conversationCallAccept),
                tone = CallButtonTone.Success,
                testId = ids.accept,
            ),
            onClick = remember(actions, video) { { actions.answer(video) } },
        )
    }
}
