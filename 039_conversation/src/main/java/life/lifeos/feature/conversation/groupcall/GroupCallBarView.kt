package life.lifeos.feature.conversation.groupcall

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.time.Instant
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.GroupCallParticipant
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.TileShape
import life.lifeos.core.featurekit.voicemode.rememberOutgoingCallGate
import life.lifeos.feature.conversation.model.ConversationModel

/**
 * The group-call bar strip.
 *
 * Shown only when [GroupCallEntry.bar] yields a bar for the current situation (group calls
 * enabled, the room, the watched call and the user's own call) and the room is known.
 */
@Composable
fun GroupCallBarView(
    model: ConversationModel,
    modifier: Modifier = Modifier,
) {
    val groupCalls = model.services.groupCalls
    val room by model.room.collectAsStateWithLifecycle()
    val watched = rememberWatchedGroupCall(model)
    val own by groupCalls.call.collectAsStateWithLifecycle()

    // Null when there is no bar to show.
    val bar = GroupCallEntry.bar(
        GroupCallSituation(groupCalls.enabled, room, watched, own),
    )

    // The launcher runs the join in this composition's scope.
    val scope = rememberCoroutineScope()
    // Permission checks log under a "group-calls" child logger.
    val permissions = rememberOutgoingCallGate(model.services.logger.child("group-calls"))
    // Rebuilt only when the call service, the permission gate or the scope changes.
    val launcher = remember(groupCalls, permissions, scope) {
        GroupCallLauncher(CenterGroupCallPort(groupCalls.center), permissions::run, scope)
    }

    // The scope, gate and launcher are set up before these returns, so they stay in the
    // composition while the bar is hidden and a join started from the scope is not cancelled.
    val currentBar = bar ?: return
    val currentRoom = room ?: return
    // Keyed on the launcher, bar and room so the button keeps the same lambda between
    // recompositions while still pressing with the current bar and room.
    val onPress = remember(launcher, currentBar, currentRoom) { { launcher.press(currentBar, currentRoom) } }
    GroupCallBarContent(bar = currentBar, modifier = modifier, onPress = onPress)
}

/**
 * The strip itself, with the side effects lifted out. It reads no model, only the
 * [GroupCallBar] it is handed, and the action button calls [onPress].
 */
@Composable
internal fun GroupCallBarContent(
    bar: GroupCallBar,
    modifier: Modifier = Modifier,
    onPress: () -> Unit,
) {
    val loc = LocalLocalizer.current
    // Read here, outside the Row, so the semantics block below gets a plain string.
    val welcome = GroupCallBarText.faces(bar, loc)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.step3, vertical = Spacing.step1)
            .surface(SurfaceTone.Accent, TileShape)
            .padding(horizontal = Spacing.step4, vertical = Spacing.step2)
            .testTag("group-call-bar"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Video camera for a video call, phone otherwise.
        LifeOSIcon(
            if (bar.media == CallMedia.Video) IconName.VIDEO_CAMERA else IconName.PHONE,
            tint = Palette.accent,
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The title and details are held to one line each so the strip keeps a fixed height.
            LifeOSText(text(GroupCallBarText.title(bar.media)), style = TextStyle.Body, color = Palette.ink, maxLines = 1)
            BarDetails(bar)
        }
        // The faces are described to accessibility services as one phrase.
        Faces(bar, Modifier.semantics { contentDescription = welcome })
        // The action label depends on whether the window width is regular.
        val windowWidthClass = LocalWindowWidthClass.current
        LifeOSButton(
            text(GroupCallBarText.action(bar.action, !windowWidthClass.isRegular)),
            onClick = onPress,
            size = ButtonSize.Compact,
            testId = "group-call-bar-join",
        )
    }
}

/**
 * The participant count and, while the call has a start time, the elapsed time.
 */
@Composable
private fun BarDetails(bar: GroupCallBar) {
    val loc = LocalLocalizer.current
    // Ticks once a second while the call has a start time.
    val startedAt = bar.startedAt
    // Keyed on startedAt, so the ticker restarts when a start time appears or changes. With no
    // start time the loop never runs and now keeps its first value.
    val now by produceState(Instant.now(), startedAt) {
        while (bar.startedAt != null) {
            value = Instant.now()
            delay(1.seconds)
        }
    }
    // The count is always shown, but the elapsed text is shown only when this is not null.
    val elapsed = GroupCallBarText.elapsed(GroupCallEntry.elapsedSeconds(bar.startedAt, now))
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.Top,
    ) {
        LifeOSText(
            GroupCallBarText.count(bar, loc),
            style = TextStyle.Label,
            color = Palette.inkSecondary,
            modifier = Modifier.testTag("group-call-bar-count"),
            maxLines = 1,
        )
        if (elapsed != null) {
            LifeOSText(elapsed, style = TextStyle.Label, color = Palette.inkSecondary, maxLines = 1)
        }
    }
}

/** The overlapping participant avatars. */
@Composable
private fun Faces(bar: GroupCallBar, modifier: Modifier) {
    Row(
        modifier = modifier.testTag("group-call-bar-faces"),
        horizontalArrangement = Arrangement.spacedBy(-Spacing.step1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        bar.faces.forEach { participant -> Face(participant) }
        if (bar.extraFaces > 0) {
            // Faces beyond those shown are counted as "+N".
            LifeOSText(
                "+${bar.extraFaces}",
                style = TextStyle.Label,
                color = Palette.inkSecondary,
                modifier = Modifier.padding(start = Spacing.step2),
            )
        }
    }
}

@Composable
private fun Face(participant: GroupCallParticipant) {
    // A participant with an empty name is shown by initials of their id instead.
    AvatarStamp(AvatarContent.Initials(participant.name.ifEmpty { participant.id }, participant.id), size = AvatarSize.Sm)
}
