/*
 * Guards a single disconnect with the busy flag and runs it on the given scope. Each phase is
 * published as a fresh DisconnectState, so starting a new attempt clears the previous failure
 * text.
 */
package life.lifeos.feature.telegram.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import life.lifeos.core.featurekit.telegram.writeFailure
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramWrite

/**
 * 切断の状態機械。
 *
 * Accepted と Unanswered の後は再読込し、Accepted の時だけ再読込の後に onDone を呼ぶ。
 */
class DisconnectModel(
    private val ports: DisconnectPorts,
    private val localizer: Localizer,
    private val scope: CoroutineScope,
) {
    private val mutable = MutableStateFlow(DisconnectState())
    val state: StateFlow<DisconnectState> = mutable.asStateFlow()

    /** @param onDone 切断成功の後処理。 */
    fun disconnect(onDone: () -> Unit) {
        // Calls made while a disconnect is in flight are dropped, and their onDone is never run.
        if (mutable.value.busy) return
        // Replacing the whole state resets failure to null before the request starts.
        mutable.value = DisconnectState(busy = true)
        scope.launch {
            val result = ports.disconnect()
            // busy returns to false here, before refresh and onDone run.
            mutable.value = DisconnectState(failure = failureOf(result))
            if (result is TelegramWrite.Accepted || result is TelegramWrite.Unanswered) {
                ports.refresh()
            }
            // refresh is suspended in the same coroutine, so onDone runs only after the reload has
            // finished.
            if (result is TelegramWrite.Accepted) onDone()
        }
    }

    /** 拒否のない無回答は拒否文言にせず、汎用の切断失敗文言にする。 */
    private fun failureOf(result: TelegramWrite<*>): String? = when {
        // An Unanswered that carries a refusal falls through to writeFailure, like every other
        // result.
        result is TelegramWrite.Unanswered && result.refusal == null ->
            localizer.text(StringKeys.telegramSettingsDisconnectFailed)

        else -> localizer.writeFailure(result)
    }
}
