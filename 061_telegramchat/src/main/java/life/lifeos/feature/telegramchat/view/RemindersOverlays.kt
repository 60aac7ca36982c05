package life.lifeos.feature.telegramchat.view

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** The overlay slot, holding at most one [RemindersOverlay]. */
@Stable
internal class RemindersOverlays {
    /**
     * Null means no overlay is open.
     */
    var open by mutableStateOf<RemindersOverlay?>(null)

    /** Rewrite the form inside an open `Remind` sheet; does nothing otherwise. */
    fun updateForm(change: (ReminderForm) -> ReminderForm) {
        val sheet = open as? RemindersOverlay.Remind ?: return
        // Replacing the whole value notifies Compose; an equal form causes no recomposition.
        open = RemindersOverlay.Remind(change(sheet.form))
    }
}
