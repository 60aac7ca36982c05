package life.lifeos.core.groupcalls

/**
 * Switching needs the camera on, no screen share, and at least two cameras.
 */
val LocalDevices.cameraCanSwitch: Boolean
    get() = cameraEnabled && !screenSharing && cameras > 1
