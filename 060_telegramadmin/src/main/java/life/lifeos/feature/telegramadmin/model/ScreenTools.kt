package life.lifeos.feature.telegramadmin.model

import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.Sleeper
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * The localizer, the sleeper and the toast the admin screen works with, grouped in one place.
 */
class ScreenTools(
    val localizer: Localizer,
    val sleeper: Sleeper,
    private val toast: (text: String, long: Boolean) -> Unit,
) {
    /** Shows a confirmation toast. */
    fun done(text: String) = toast(text, false)

    /** Shows a failure toast. */
    fun failed(text: String) = toast(text, true)

    /**
     * Failures show as long toasts and confirmations as short ones. PAUSE is one fixed 400 ms
     * value for every caller.
     */
    companion object {
        /** A short fixed pause. */
        val PAUSE: Duration = 400.milliseconds
    }
}
