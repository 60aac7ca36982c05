/*
 * Defines the four connection states, each carrying a lowercase raw string value.
 */
package life.lifeos.core.realtime

enum class ConnectionStatus(val rawValue: String) {
    Idle("idle"),
    Connecting("connecting"),
    Connected("connected"),
    Offline("offline"),
}
