package life.lifeos.desktop.host

/** Outcome of the single-instance claim. */
sealed interface InstanceClaim {
    /** This process is the running instance. */
    class Primary(val instance: SingleInstance) : InstanceClaim

    /** The instance was already running and the launch was handed to it. */
    data object HandedOff : InstanceClaim

    /** The claim was refused, for the given [reason]. */
    data class Refused(val reason: String) : InstanceClaim
}
