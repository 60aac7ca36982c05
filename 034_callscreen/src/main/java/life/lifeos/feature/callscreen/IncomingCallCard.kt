package life.lifeos.feature.callscreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.PlateShape
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * The compact floating card for an incoming call: the peer's avatar, name
 * and call kind, followed by the answer controls. A single floating plate
 * that carries its own polite live region.
 */
@Composable
fun IncomingCallCard(
    call: ActiveCall,
    actions: IncomingCallActions,
    modifier: Modifier = Modifier,
) {
    // With no peer name, the localized incoming-call label stands in, so the avatar initials and
    // the title both use that label rather than an empty string.
    val name = call.peerName
        ?: text(StringKeys.conversationCallIncoming)

    Column(
        modifier = modifier
            .width(Metrics.callCardWidth)
            // The card carries its own polite live region.
            .semantics { liveRegion = LiveRegionMode.Polite }
            .testTag("call-incoming-card")
            .surface(tone = SurfaceTone.Floating, shape = PlateShape)
            .padding(CardPadding),
        verticalArrangement = Arrangement.spacedBy(Spacing.step4),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Peer avatar drawn from the name's initials.
            AvatarStamp(
                content = AvatarContent.Initials(name, call.roomId),
                size = AvatarSize.Xl,
            )
            // The name and status lines are stacked apart by the section gap, beside the avatar.
            Column(verticalArrangement = Arrangement.spacedBy(Spacing.section)) {
                // A single ellipsized line keeps a long peer name from growing the fixed-width
                // card or pushing the answer row down.
                LifeOSText(
                    text = name,
                    style = TextStyle.TitleS,
                    modifier = Modifier.testTag("call-title"),
                    color = Palette.ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                LifeOSText(
                    text = CallText.incoming(call.media, LocalLocalizer.current),
                    style = TextStyle.LabelL,
                    modifier = Modifier.testTag("call-status"),
                    color = Palette.inkSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        // Only CallMedia.Video counts as video here; every other media kind gets the audio layout
        // and answers without video.
        CardAnswers(video = call.media == CallMedia.Video, actions = actions)
    }
}

/**
 * The answer cluster on the incoming card. Decline always leads as the
 * Danger button.
 *
 *  - VIDEO: Decline · an icon-only "accept without video" button · Accept.
 *  - AUDIO: Decline · Accept with a reply icon.
 */
@Composable
private fun CardAnswers(
    video: Boolean,
    actions: IncomingCallActions,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LifeOSButton(
            title = text(StringKeys.conversationCallReject),
            onClick = actions.decline,
            testId = "call-reject",
            // For video the buttons share the row's width; for audio Decline
            // takes its natural width.
            modifier = if (video) Modifier.weight(1f) else Modifier,
            kind = ButtonKind.Danger,
        )
        // This middle button exists only on video calls and always answers with audio. Because it
        // has no weight, it keeps its own size while Decline and Accept split the remaining width
        // equally.
        if (video) {
            // Icon-only audio answer, with the label as its accessible name.
            IconButton(
                icon = IconName.VIDEO_CAMERA_OFF,
                label =
                    text(StringKeys.conversationCallAcceptWithoutVideo),
                onClick = { actions.answer(false) },
                tint = Palette.inkSecondary,
                testId = "call-accept-audio",
            )
        }
        // Accept answers with video on a video call and without it on an audio call. The reply
        // icon is set only for audio, because takeIf yields null for video.
        LifeOSButton(
            title = text(StringKeys.conversationCallAccept),
            onClick = { actions.answer(video) },
            modifier = if (video) Modifier.weight(1f) else Modifier,
            icon = IconName.CORNER_UP_LEFT.takeIf { !video },
            testId = "call-accept",
        )
    }
}

private val CardPadding = Spacing.md
