package life.lifeos.core.callmedia

/**
 * The call audio outputs a device can present.
 */
enum class AudioOutput { Bluetooth, Headset, Speaker, Earpiece, Other }
