package life.lifeos.core.push

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.observability.Logger

/**
 * Persists the user's push preferences and publishes what is in force. Saving commits the value
 * and announces it in the same step, so a caller cannot persist and forget to publish.
 */
class PushPreferenceStore(
    private val defaults: PushDefaults,
    private val logger: Logger,
) {
    private companion object {
        const val KEY = "lifeos.push.preferences"
    }

    /**
     * The stored value is read once, on first access to updates or save; later direct writes to
     * defaults are not picked up.
     */
    private val current by lazy { MutableStateFlow(read()) }

    /** What is in force. */
    val updates: StateFlow<PushPreferences> get() = current

    /** Whether the user has ever saved. */
    val saved: Boolean get() = defaults.string(KEY) != null

    fun save(preferences: PushPreferences) {
        // Written before it is published, so subscribers never see a value that has not yet been
        // stored.
        defaults.setString(KEY, contractJson.encodeToString(PushPreferences.serializer(), preferences))
        current.value = preferences
    }

    /**
     * Absent or unreadable reads as the default rather than as an error; [saved] reports
     * whether a value was ever stored.
     */
    private fun read(): PushPreferences {
        // An absent key reads as the default, and saved reports false.
        val stored = defaults.string(KEY) ?: return PushPreferences()
        return try {
            // An unreadable value is left stored, so saved still reports true while the default
            // is in force.
            contractJson.decodeFromString(PushPreferences.serializer(), stored)
        } catch (_: IllegalArgumentException) {
            // Unreadable is not a record of a choice.
            logger.warning("push_preferences_unreadable")
            PushPreferences()
        }
    }
}
