package life.lifeos.feature.callscreen.telegram

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import life.lifeos.core.callmedia.CallTones
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.telegramcalls.TelegramCallPhase

/**
 * Binds the host's call-tone player to the Telegram call phase and the screen's foreground state.
 * Does nothing when the host provides no call-tone player.
 */
@Composable
internal fun TelegramCallTones(services: AppServices) {
    val tones: CallTones = services.callTones ?: return
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Restarts when services or lifecycle change; cancelled on leaving composition.
    LaunchedEffect(services, lifecycle) {
        // Follows only the current session's phase. With no session it emits one null phase rather
        // than keeping the last session's.
        val phases = services.telegramCalls.center.session.flatMapLatest { s -> s?.phase ?: flowOf<TelegramCallPhase?>(null) }
        // Foreground means STARTED or RESUMED.
        val foreground = lifecycle.currentStateFlow.map { it.isAtLeast(Lifecycle.State.STARTED) }
        TelegramCallTonePolicy.follow(phases, foreground, tones)
    }
}
