package life.lifeos.feature.roomlist

import androidx.compose.runtime.DisposableEffectResult

// Pauses the model when the screen leaves composition.
internal class PauseOnDispose(
    private val model: RoomListModel,
) : DisposableEffectResult {
    /**
     * Only pauses the model and does not close it.
     */
    override fun dispose() {
        model.pause()
    }
}
