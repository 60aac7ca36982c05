/*
 * Bundles two no-argument callbacks, open and retry, which this class stores but never invokes
 * itself.
 */
package life.lifeos.feature.studio.ui.library

class WorkCardActions(
    val open: () -> Unit,
    val retry: () -> Unit,
)
