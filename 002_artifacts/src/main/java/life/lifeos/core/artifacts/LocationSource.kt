/*
 * Lists where a location came from, with the string written to JSON.
 */
package life.lifeos.core.artifacts

enum class LocationSource(val wire: String) {

    Device("device"),

    Picked("picked"),

    Search("search"),

    Telegram("telegram"),
}
