package life.lifeos.core.callmedia

/** Which device a call device selector targets. */
enum class CallDeviceKind { Microphone, Speaker, Camera }
