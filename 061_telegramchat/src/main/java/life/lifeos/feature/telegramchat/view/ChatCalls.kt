package life.lifeos.feature.telegramchat.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import kotlinx.coroutines.launch
import life.lifeos.core.callmedia.CallPermissions
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.telegram.collectOffered
import life.lifeos.core.featurekit.telegram.collectVideoOffered
import life.lifeos.core.featurekit.voicemode.rememberOutgoingCallGate
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.logic.ChatCallAction
import life.lifeos.feature.telegramchat.model.TelegramChatModel

/**
 * The chat's voice/video-call capability.
 *
 * @param voice true when voice calls are available
 * @param video true when video calls are available
 * @param start places a call - `true` a video call, `false` a voice-only one
 */
class ChatCalls(
    val voice: Boolean,
    val video: Boolean,
    val start: (video: Boolean) -> Unit,
)

/** Какие исходящие звонки (голос, видео) показывать в этом диалоге. */
@Composable
internal fun rememberChatCalls(model: TelegramChatModel, dialog: TelegramDialog?): ChatCalls {
    val services = LocalAppServices.current
    val calls = services.telegramCalls
    // Collected as state, so a change in what is offered recomposes and updates both flags.
    val offered by calls.collectOffered()
    val videoOffered by calls.collectVideoOffered()
    val start = rememberStartCall(model)
    return ChatCalls(
        ChatCallAction.shown(dialog, offered),
        ChatCallAction.shown(dialog, videoOffered),
        start,
    )
}

/** Иконки начала звонка и поиска в топбаре чата/темы. */
@Composable
fun ChatHeaderActions(calls: ChatCalls, topic: Boolean = false, search: (() -> Unit)?) {
    if (calls.voice) {
        IconButton(
            IconName.PHONE,
            text(StringKeys.nativeTelegramCallStart),
            "telegram-chat-call",
            remember(calls) { { calls.start(false) } },
        )
    }
    if (calls.video) {
        IconButton(
            IconName.VIDEO_CAMERA,
            text(StringKeys.nativeTelegramCallStartVideo),
            "telegram-chat-video-call",
            remember(calls) { { calls.start(true) } },
        )
    }
    // A null search hides the search button.
    search?.let {
        IconButton(
            IconName.SEARCH,
            text(if (topic) StringKeys.telegramTopicsSearch else StringKeys.telegramChatSearchOpen),
            "telegram-chat-search-open",
            it,
        )
    }
}

/** Строки звонка в профиле; перед звонком панель закрывается. */
@Composable
fun ProfileCallRows(calls: ChatCalls, close: () -> Unit) {
    if (calls.voice) {
        ListRow(
            text(StringKeys.nativeTelegramCallStart),
            "telegram-profile-call",
            remember(close, calls) {
                {
                    // The panel is closed first, then the call starts; both run from the same
                    // click.
                    close()
                    calls.start(false)
                }
            },
            leading = RowLeading.Icon(IconName.PHONE),
        )
    }
    if (calls.video) {
        ListRow(
            text(StringKeys.nativeTelegramCallStartVideo),
            "telegram-profile-video-call",
            remember(close, calls) {
                {
                    close()
                    calls.start(true)
                }
            },
            leading = RowLeading.Icon(IconName.VIDEO_CAMERA),
        )
    }
}

/** Запрашивает разрешения, затем начинает звонок; отказ показывается тостом. */
@Composable
private fun rememberStartCall(model: TelegramChatModel): (Boolean) -> Unit {
    val services = LocalAppServices.current
    val gate = rememberOutgoingCallGate(services.logger.child("telegram-calls"))
    // Keyed on model, services and gate, so one start lambda is reused until one of them changes.
    return remember(model, services, gate) {
        { video ->
            gate.run(CallPermissions.forAnswer(video)) {
                // Launched on the app-wide mainScope rather than a composition scope, so closing
                // the profile panel or leaving the chat does not cancel a call that is starting.
                services.mainScope.launch {
                    val refusal =
                        services.telegramCalls.refusalKey(
                            services.telegramCalls.start(model.accountId, model.peer, video),
                        )
                    // A null refusal key means the start was accepted; only refusals are shown, as
                    // an error toast.
                    if (refusal != null) {
                        services.toasts.show(services.localizer.text(refusal), ToastCenter.Kind.Error)
                    }
                }
            }
        }
    }
}
