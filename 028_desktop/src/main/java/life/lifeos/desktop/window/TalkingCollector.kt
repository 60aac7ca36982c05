/*
 * Projects each voice mode state onto produced Compose state, holding true only while that state
 * reports itself active.
 */
package life.lifeos.desktop.window

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector
import life.lifeos.core.voicemode.VoiceModeState

internal class TalkingCollector(
    private val scope: ProduceStateScope<Boolean>,
) : FlowCollector<VoiceModeState> {
    override suspend fun emit(value: VoiceModeState) {
        scope.value = value.isActive
    }
}
