package life.lifeos.feature.settings.application

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import life.lifeos.core.push.PushChange
import life.lifeos.core.push.PushPreferences
import life.lifeos.core.push.PushRegistrar
import life.lifeos.core.push.PushStatus
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.support.SettingsReporter

// The decisions behind the Notifications screen, kept out of any view. The
// preferences are edited locally and saved one delivery at a time: each
// change starts a delivery, and a delivery sends the newest wanted value
// only while it still differs from the one last confirmed. A failed save is
// reported and the screen falls back to the confirmed value. While the push
// status does not accept preferences, changes are ignored.
class NotificationsModel(
    private val push: PushRegistrar,
    private val reporter: SettingsReporter,
    private val scope: CoroutineScope,
    private val deliverTo: suspend (PushPreferences) -> PushChange = { push.change(it) },
) {
    private val editable = MutableStateFlow(push.preferences)
    private val deliveries = Mutex()

    // What the server has last confirmed.
    private var confirmed = push.preferences

    // This runs until close cancels it.
    private val watching: Job = scope.launch {
        push.preferenceUpdates.collect(::adopt)
    }

    val preferences: StateFlow<PushPreferences> = editable.asStateFlow()
    val status: StateFlow<PushStatus> = push.statuses()

    fun close() = watching.cancel()

    fun setPhone(enabled: Boolean) {
        // turnOff suspends, so it is launched on the scope.
        if (enabled) push.turnOn() else scope.launch { push.turnOff() }
    }

    fun setSound(enabled: Boolean) {
        change(preferences.value.copy(sound = enabled))
    }

    fun setCategory(
        category: NotificationCategory,
        enabled: Boolean,
    ) {
        val current = preferences.value
        change(current.copy(categories = category.set(current.categories, enabled)))
    }

    fun setQuiet(
        edge: QuietEdge,
        clock: String,
    ) {
        val next = QuietHours.setting(preferences.value, edge, clock)
        // Null means the clock could not be set; the error is shown and nothing is saved.
        if (next == null) {
            reporter.showError(reporter.texts.text(StringKeys.settingsNotificationsQuietInvalid))
            return
        }
        change(next)
    }

    fun clearQuiet() {
        change(QuietHours.cleared(preferences.value))
    }

    fun retryPush() {
        push.requestRetry()
    }

    // Accept a preference set reported by the registrar. A screen with
    // nothing unsaved in hand shows it at once; unsaved edits are kept. In
    // either case it becomes the new confirmed value.
    internal fun adopt(stored: PushPreferences) {
        // A repeated report of the confirmed value changes nothing.
        if (stored == confirmed) return
        // Replace what is shown only when nothing is unsaved; otherwise a pending edit would be
        // lost.
        if (editable.value == confirmed) editable.value = stored
        confirmed = stored
    }

    private fun change(next: PushPreferences) {
        // While the status refuses preferences, neither the screen nor the server changes.
        if (!status.value.acceptsPreferences) return
        editable.value = next
        scope.launch { deliver() }
    }

    private suspend fun deliver() =
        deliveries.withLock {
            val wanted = editable.value
            // This also covers an edit undone before its delivery ran, or one already adopted from
            // the registrar.
            if (wanted == confirmed) return@withLock
            when (val outcome = deliverTo(wanted)) {
                PushChange.Applied -> {
                    confirmed = wanted
                }
                is PushChange.Refused -> {
                    reporter.toastFailure("push_preferences_save_failed", outcome.failure)
                    // Roll the screen back to what the server still confirms,
                    // unless the person has already moved on by another tap.
                    if (editable.value == wanted) editable.value = confirmed
                }
            }
        }
}
