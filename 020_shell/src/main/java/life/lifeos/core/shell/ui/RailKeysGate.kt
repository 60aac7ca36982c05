package life.lifeos.core.shell.ui

/**
 * Whether the rail shortcut key gate is armed; defaults to false.
 */
class RailKeysGate {
    /**
     * Starts false, so the gate reads as disarmed until something sets it.
     */
    var active: Boolean = false
}
