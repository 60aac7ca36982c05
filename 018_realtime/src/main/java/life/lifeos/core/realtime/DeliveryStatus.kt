/*
 * Delivery health states, each with a lowercase string raw value.
 */
package life.lifeos.core.realtime

enum class DeliveryStatus(val rawValue: String) {
    Idle("idle"),
    Healthy("healthy"),
    Delayed("delayed"),
    Unknown("unknown"),
}
