package life.lifeos.feature.artifactviewer

import androidx.compose.ui.unit.Dp

import life.lifeos.core.designsystem.Metrics

/**
 * The widths a site is laid out with: a regular phone bounds [width], a non-regular computer bounds
 * [pageWidth]; everything else leaves both unspecified.
 */
data class SiteSheet(val width: Dp, val pageWidth: Dp) {
    companion object {
        /**
         * Both conditions must hold: a non-regular phone or a regular computer falls to the else
         * branch with two unspecified widths.
         */
        fun of(device: SiteDevice, regular: Boolean) = when {
            device == SiteDevice.Phone && regular -> SiteSheet(Metrics.sitePhoneWidth, Dp.Unspecified)
            device == SiteDevice.Computer && !regular -> SiteSheet(Dp.Unspecified, Metrics.siteComputerWidth)
            else -> SiteSheet(Dp.Unspecified, Dp.Unspecified)
        }
    }
}
