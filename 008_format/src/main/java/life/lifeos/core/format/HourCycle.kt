/*
 * Returns the 24-hour or 12-hour pattern given at construction.
 */
package life.lifeos.core.format

class HourCycle(
    private val twentyFour: String,
    private val twelve: String,
) {
    fun pattern(uses24HourClock: Boolean): String = if (uses24HourClock) twentyFour else twelve
}
