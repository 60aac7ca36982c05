/*
 * Bundles a banner's text, tone and trailing actions; extra lines default to empty.
 */
package life.lifeos.core.designsystem

internal class BannerContent(
    val text: String,
    val testId: String,
    val tone: BannerTone,
    val trailing: List<BannerAction>,
    val lines: List<BannerLine> = emptyList(),
)
