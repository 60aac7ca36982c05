package life.lifeos.core.calls

/** Where call audio comes out of. */
enum class CallAudioRoute { Earpiece, Speaker, Headset, Bluetooth }
