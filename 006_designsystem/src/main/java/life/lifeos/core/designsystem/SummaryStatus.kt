/*
 * Names the states a summary heading can show.
 */
package life.lifeos.core.designsystem

enum class SummaryStatus {
    /**
     * SummaryHeading defaults to this when not confirmed.
     */
    None,
    Live,
    Paused,
    Attention,
}
