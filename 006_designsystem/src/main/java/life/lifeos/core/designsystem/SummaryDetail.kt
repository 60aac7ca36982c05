/*
 * Holds one titled value row with an optional sub line.
 */
package life.lifeos.core.designsystem

class SummaryDetail(
    val title: String,
    val value: String,
    val sub: String? = null,
)
