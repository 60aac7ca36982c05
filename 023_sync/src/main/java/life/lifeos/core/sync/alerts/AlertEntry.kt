/*
 * Mutable per-alert state: a replaceable desired presentation, starting Pending with both flags
 * false.
 */
package life.lifeos.core.sync.alerts

internal class AlertEntry(var desired: AlertDesired) {
    var phase: AlertPhase = AlertPhase.Pending
    var minReached: Boolean = false
    var resolved: Boolean = false
}
