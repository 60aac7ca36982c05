package life.lifeos.core.callmedia

/** Permission gate for live call sessions (UI seam). */
fun interface CallPermissionGate {
    /**
     * Requests [permissions] and runs [action] once [required] are granted.
     */
    fun run(permissions: List<String>, required: List<String>, action: () -> Unit)

    /** [run] for when every permission is mandatory. */
    fun run(permissions: List<String>, action: () -> Unit) = run(permissions, permissions, action)
}
