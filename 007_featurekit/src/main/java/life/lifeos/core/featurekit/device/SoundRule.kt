package life.lifeos.core.featurekit.device

/** How playback of a recording may sound: freely, on the device only, or not at all. */
enum class SoundRule { Free, DeviceOnly, Silent }
