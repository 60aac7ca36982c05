package life.lifeos.core.callmedia

/**
 * How incoming calls alert: silently, by vibration, or with the normal ring.
 */
enum class RingerMode {
    Silent,
    Vibrate,
    Normal,
}
