package life.lifeos.core.groupcalls

/** One device toggle: reads, writes and applies its flag of [LocalDevices], with the
 *  notice to show when switching it fails. */
internal enum class DeviceFlag(val failure: GroupCallNotice) {
    /**
     * Each flag carries the notice shown when switching that device fails.
     */
    Microphone(GroupCallNotice.MicrophoneSwitchFailed),
    Camera(GroupCallNotice.CameraFailed);

    fun of(devices: LocalDevices) = when (this) {
        Microphone -> devices.microphoneEnabled
        Camera -> devices.cameraEnabled
    }

    /**
     * Returns a copy with only this flag changed.
     */
    fun set(devices: LocalDevices, value: Boolean) = when (this) {
        Microphone -> devices.copy(microphoneEnabled = value)
        Camera -> devices.copy(cameraEnabled = value)
    }

    /**
     * Switches the device on the given participation.
     */
    suspend fun apply(participation: GroupCallParticipation, value: Boolean) = when (this) {
        Microphone -> participation.setMicrophone(value)
        Camera -> participation.setCamera(value)
    }
}
