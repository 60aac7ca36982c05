package life.lifeos.core.featurekit.consent

import life.lifeos.core.sync.KeyValueStore

/** Whether this install had an existing account session the first time it launched. */
class LaunchSession(private val store: KeyValueStore) {

    private var _existingAtFirstLaunch = false
    val existingAtFirstLaunch: Boolean get() = _existingAtFirstLaunch

    /** Records the session state at the first launch after installation. Later calls are no-ops. */
    fun restored(signedIn: Boolean) {
        // The marker persists in the store, so only the first launch after install records the
        // session, and later launches keep false in memory.
        if (store.string(KEY) != null) return
        store.setString(KEY, CHECKED)
        _existingAtFirstLaunch = signedIn
    }

    /** Reports whether the first launch already had a session, consuming the one-shot answer. */
    fun takeExisting(): Boolean {
        val existing = _existingAtFirstLaunch
        // Cleared on read, so only the first caller sees true.
        _existingAtFirstLaunch = false
        return existing
    }

    private companion object {
        const val KEY = "lifeos.ai-consent.v1.launch-checked"
        const val CHECKED = "1"
    }
}
