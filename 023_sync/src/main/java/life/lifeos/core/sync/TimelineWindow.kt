package life.lifeos.core.sync

import life.lifeos.core.network.ClientConfig

/**
 * A gate that caps the timeline page size. [built] is the setting this build was made with; the
 * server can turn the gate off through a config flag, and that choice is remembered in a
 * [KeyValueStore] so it still holds on the next launch before any config handshake lands.
 */
class TimelineWindow(built: Boolean = true) {
    /** The gate this build was made with; setting it recomputes [enabled]. */
    @Volatile
    var built: Boolean = built
        set(value) {
            field = value
            // Both inputs feed the result, so a server-off stays in force when built is reset.
            enabled = value && !serverOff
        }

    @Volatile
    private var store: KeyValueStore? = null
    @Volatile
    private var serverOff = false

    /**
     * The effective live gate ([built] AND NOT server-off). Volatile because the timeline read paths
     * consult it without a lock.
     */
    @Volatile
    var enabled: Boolean = built

    /**
     * Hydrate the remembered server-off so it applies before any config handshake lands; [follow]
     * adopts the authoritative flag once it arrives.
     */
    fun remember(store: KeyValueStore) {
        // If follow runs before this, nothing is persisted, because store is still null.
        this.store = store
        // Only the exact stored marker reads as off. A missing key or any other value leaves the
        // gate on.
        serverOff = store.string(STORED_KEY) == STORED_OFF
        enabled = built && !serverOff
    }

    /**
     * Fold in the server's off flag, remember it in the store (or clear it) and recompute [enabled].
     */
    fun follow(config: ClientConfig) {
        // A local or default config would otherwise clear a remembered server-off.
        if (!config.isServerProvided) return // only a server-provided config may change the gate
        serverOff = config.flag(OFF_FLAG)
        // Writing null clears the key, so an off left over from an earlier launch does not outlive
        // the server turning the gate back on.
        store?.setString(STORED_KEY, if (serverOff) STORED_OFF else null)
        enabled = built && !serverOff
    }

    /** The timeline page cap while the gate is on, or null for the full page. */
    val pageCap: Int?
        get() = if (enabled) 3 else null

    companion object {
        /** The config flag key that turns the gate off. */
        const val OFF_FLAG = "timelineWindowOff"

        // Key and value of the remembered server-off flag.
        private const val STORED_KEY = "lifeos.timelineWindow.serverOff"
        private const val STORED_OFF = "1"
    }
}
