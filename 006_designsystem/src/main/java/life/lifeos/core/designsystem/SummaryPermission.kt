/*
 * Holds one labelled permission and whether it is allowed.
 */
package life.lifeos.core.designsystem

class SummaryPermission(
    val label: String,
    val allowed: Boolean,
)
