/*
 * Renders a person conversation's chat preferences from a PersonChatModel, with test tags supplied
 * by a PersonChatSurface. PersonChatSection collects the model's state and clock, builds the pin
 * and mute rows, and launches the model's suspend actions in a composition-scoped coroutine scope.
 * PersonChatNotice collects the same state on its own and shows at most one message. Muting takes
 * two steps: the row opens a duration sheet tracked in local state, and only a pick there calls
 * mute.
 */
package life.lifeos.feature.people

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.MenuRow
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.MuteDurationSheet
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

/**
 * The person conversation's chat rows: pin/unpin, and mute through a duration sheet (a tap while
 * muted unmutes). Below them a notice shows a failed load, a refusal or a finished action. The pin
 * row is disabled while the chat is still needed.
 */
@Composable
public fun PersonChatSection(chat: PersonChatModel, surface: PersonChatSurface) {
    val state by chat.state.collectAsStateWithLifecycle()
    // Collecting the clock as well as the state makes muted re-evaluate on each emission of now,
    // so the rows can switch from unmute to mute without any state change.
    val now by chat.now.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Held with remember, so the sheet's open flag lives only as long as this composition.
    var choosingMute by remember { mutableStateOf(false) }

    val muted = state.muted(now)

    // Rows act only once the chat is ready and nothing is in flight.
    val canAct = state.ready && !state.busy

    val pinTitle =
        text(
            if (state.pinned) StringKeys.messengerRoomPreferencesUnpinChat
            else StringKeys.messengerRoomPreferencesPinChat,
        )

    val muteTitle =
        text(
            if (muted) StringKeys.messengerRoomPreferencesUnmute else StringKeys.messengerRoomPreferencesMute,
        )

    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        SectionCard {
            MenuRow(
                title = pinTitle,
                testId = surface.pinTag,
                onClick = { scope.launch { chat.togglePin() } },
                icon = IconName.PIN,
                subtitle =
                    if (state.needsChat) text(StringKeys.messengerRoomPreferencesPinNeedsChat) else null,
                enabled = canAct && !state.needsChat,
            )
            // The test id varies with muted, so tests can tell the two modes apart.
            MenuRow(
                title = muteTitle,
                testId = surface.muteTag(muted),
                onClick = { if (muted) scope.launch { chat.unmute() } else choosingMute = true },
                icon = if (muted) IconName.BELL else IconName.BELL_OFF,
                enabled = canAct,
            )
        }
        PersonChatNotice(chat, surface)
    }

    // The sheet is emitted after the Column, and both callbacks clear the flag first, so it closes
    // before mute finishes or fails.
    if (choosingMute) {
        MuteDurationSheet(
            onPick = { duration ->
                choosingMute = false
                scope.launch { chat.mute(duration) }
            },
            onDismiss = { choosingMute = false },
        )
    }
}

@Composable
private fun PersonChatNotice(chat: PersonChatModel, surface: PersonChatSurface) {
    val state by chat.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current
    val tag = Modifier.testTag(surface.noticeTag)
    // The order sets priority: load failure, then refusal, then done; each early return keeps the
    // later notices hidden.
    state.loadFailure?.let {
        // The retry button's test id is the notice tag plus a suffix, and it reloads through the
        // same model.
        val retry =
            BannerAction(
                title = text(StringKeys.commonRetry),
                testId = "${surface.noticeTag}-retry",
                onClick = { scope.launch { chat.load() } },
            )
        Banner(
            text = localizer.message(it),
            testId = surface.noticeTag,
            tone = BannerTone.Error,
            action = if (it.mayOfferRetry) retry else null,
        )
        return
    }
    state.refusal?.let {
        InlineStatus(localizer.message(it), tag, InlineStatusTone.Error)
        return
    }
    // Here done is a string key resolved with text; when all three fields are null, nothing is
    // drawn.
    state.done?.let { InlineStatus(text(it), tag, InlineStatusTone.Status) }
}
