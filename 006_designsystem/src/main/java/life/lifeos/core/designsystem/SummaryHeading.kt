/*
 * Holds heading data whose status, unless passed in, follows confirmed: true gives Live, false
 * gives None.
 */
package life.lifeos.core.designsystem

class SummaryHeading(
    val text: SettingsHead,
    val confirmed: Boolean,
    val status: SummaryStatus = if (confirmed) SummaryStatus.Live else SummaryStatus.None,
    val tag: String? = null,
)
