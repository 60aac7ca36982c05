/*
 * Pairs an hour with a minute as a plain value.
 */
package life.lifeos.feature.scenarios.rules

/**
 * Equality compares both fields, and neither field is range-checked.
 */
data class ClockTime(
    val hour: Int,
    val minute: Int,
)
