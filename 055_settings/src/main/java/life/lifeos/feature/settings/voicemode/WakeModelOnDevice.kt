package life.lifeos.feature.settings.voicemode

/** Whether the wake-word model asset is present on the device. */
sealed interface WakeModelOnDevice {
    /**
     * Ready holds no data; only Missing carries a byte count.
     */
    data object Ready : WakeModelOnDevice

    data class Missing(val bytes: Long) : WakeModelOnDevice
}
