package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.icons.IconName

/**
 * A section title bar: [TopBar] plus an optional leading menu button.
 *
 * [menu] supplies the label, testId and onClick of the leading menu button.
 *
 * @param title the section heading.
 * @param menu the menu button, or null to omit the leading control.
 * @param busy whether the bar shows its busy state.
 * @param raised whether the bar uses its raised style.
 * @param divider whether the bar draws a divider.
 * @param subtitle an optional line under the title.
 * @param trailing right-side actions; default empty.
 */
@Composable
fun SectionTitleBar(
    title: String,
    menu: SectionMenuButton?,
    modifier: Modifier = Modifier,
    busy: Boolean = false,
    raised: Boolean = false,
    divider: Boolean = false,
    subtitle: String? = null,
    trailing: @Composable RowScope.() -> Unit = {},
) {
    // A null menu yields a null slot rather than an empty lambda, so TopBar receives no navigation
    // content at all.
    val navigation: (@Composable () -> Unit)? =
        menu?.let {
            {
                // The menu's label doubles as the icon's content description, so screen readers
                // announce it.
                IconButton(
                    icon = IconName.MENU,
                    label = it.label,
                    testId = it.testId,
                    onClick = it.onClick,
                )
            }
        }
    // trailing is passed through unchanged; the default is an empty lambda.
    TopBar(
        title = title,
        modifier = modifier,
        subtitle = subtitle,
        navigation = navigation,
        raised = raised,
        busy = busy,
        divider = divider,
        actions = trailing,
    )
}
