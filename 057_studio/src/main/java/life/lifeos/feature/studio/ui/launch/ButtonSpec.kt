/*
 * Bundles what is needed to draw one launch button and the suspending action it runs. The icon
 * defaults to absent and the write flag to false.
 */
package life.lifeos.feature.studio.ui.launch

import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.icons.IconName

internal class ButtonSpec(
    val title: String,
    val testId: String,
    val kind: ButtonKind,
    val busy: Boolean,
    val icon: IconName? = null,
    val writes: Boolean = false,
    val run: suspend () -> Unit,
)
