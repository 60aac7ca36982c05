package life.lifeos.core.callmedia

/**
 * One selectable call device: [id] is the stable key a choice is remembered by, [name] the label
 * a menu shows and the fallback a lost id is matched by.
 */
data class CallDevice(
    val id: String,
    val name: String,
)
