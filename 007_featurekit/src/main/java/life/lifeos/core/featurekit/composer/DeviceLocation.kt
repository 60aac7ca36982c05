package life.lifeos.core.featurekit.composer

/** Access to the device's location. On desktop there is none:
 *  [rememberDeviceLocation] returns null there. */
interface DeviceLocation {
    /** The current location permission. */
    fun permission(): LocationPermission

    /** Asks for the location permission. [precise] also requests fine
     *  location. */
    suspend fun access(precise: Boolean = false)

    /** The device's current position, or null when none is available. */
    suspend fun current(): LocationPoint?

    /** The platform's cached last fix, if any. */
    fun lastKnown(): LocationPoint?
}
