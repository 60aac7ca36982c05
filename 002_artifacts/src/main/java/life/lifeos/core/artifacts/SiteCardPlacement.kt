/*
 * Where a site card is shown: standalone, as preview, or controls.
 */
package life.lifeos.core.artifacts

enum class SiteCardPlacement {
    Standalone,

    Preview,

    Controls,
}
