package life.lifeos.core.shell.navigation

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.WindowBreakpoint
import life.lifeos.core.designsystem.WindowWidthClass
import life.lifeos.core.featurekit.ListPaneMode

/**
 * The shell's column geometry: the widths of the rail, section list, content, and side panel
 * at a given window width, for a [ShellSection] and a [ShellSidePanel]. The widths are the
 * design-system tokens.
 *
 * Callers read a column's state ([shows]/[hides]/[width]) instead of re-deriving the width
 * class. Non-regular widths collapse to a single stack with only the content column.
 */
data class ShellColumns private constructor(
    val singleStack: Boolean,
    val rail: Dp,
    val list: Dp,
    val content: Dp,
    val side: Dp,
) {
    /** Panels float as overlays whenever the shell is not a single stack. */
    val modal: Boolean get() = !singleStack

    /** The shell shows neither a rail nor a list, so the section owns the menu button. */
    val menuInSection: Boolean get() = !shows(ShellColumn.Rail) && !shows(ShellColumn.List)

    /** How the shell hosts the section list ([ListPaneMode]): one pushed phone stack in
     *  [singleStack]; otherwise a panel, beside the folder rail when the shell renders one.
     *  `None` is never produced here. */
    val listPaneMode: ListPaneMode
        get() = when {
            // This is checked first because a single stack has zero rail and list, so it is always
            // Phone.
            singleStack -> ListPaneMode.Phone
            shows(ShellColumn.Rail) -> ListPaneMode.PanelWithRail
            else -> ListPaneMode.Panel
        }

    /** The content column always shows; any other column shows when it has a positive width. */
    fun shows(column: ShellColumn): Boolean = column == ShellColumn.Content || width(column) > 0.dp

    /** Only the content column can hide, when it has no positive width. */
    fun hides(column: ShellColumn): Boolean = column == ShellColumn.Content && content <= 0.dp

    fun width(column: ShellColumn): Dp = when (column) {
        ShellColumn.Rail -> rail
        ShellColumn.List -> list
        ShellColumn.Content -> content
        ShellColumn.Side -> side
    }

    /** [column]'s role in the group of shown columns: whether it is the leading and/or the
     *  trailing one. */
    fun pane(column: ShellColumn): Pane = Pane(
        start = shown.first() == column,
        end = shown.last() == column,
    )

    /** The columns that show at this width, in left-to-right order. */
    val shown: List<ShellColumn> get() = ShellColumn.entries.filter(::shows)

    companion object {
        fun of(width: Dp, section: ShellSection, sidePanel: ShellSidePanel): ShellColumns {
            val widthClass = WindowWidthClass.fromWidth(width.value)
            // Below the regular class the section and side panel are ignored: content takes the
            // full width and every other column is zero.
            if (!widthClass.isRegular) return ShellColumns(singleStack = true, 0.dp, 0.dp, width, 0.dp)

            // The rail and the side panel need wide; extra-wide only widens artifacts and changes
            // the list rule in [listShown].
            val wide = width >= WindowBreakpoint.wide
            val extraWide = width >= WindowBreakpoint.extraWide
            val rail = if (wide) LayoutMetrics.folderRailWidth else 0.dp
            // The side panel only appears at wide widths; `Expanded` takes the band beside the rail.
            val side =
                if (wide) sideWidth(sidePanel, besideRail = width - rail, extraWide = extraWide)
                else 0.dp
            // An expanded side spans width − rail, so the list is forced to zero and content comes
            // out as width − rail − 0 − (width − rail) = 0, which [hides] reports.
            val expanded = wide && sidePanel == ShellSidePanel.Expanded
            val list =
                if (!expanded) {
                    // `sideShown` is true only for a non-None panel at wide; below wide the side
                    // is 0, so Chats keeps its list.
                    if (listShown(section, sideShown = side > 0.dp, extraWide)) listWidth(widthClass)
                    else 0.dp
                } else 0.dp
            // The content column takes whatever the other columns leave.
            return ShellColumns(
                singleStack = false,
                rail = rail,
                list = list,
                content = width - rail - list - side,
                side = side,
            )
        }

        /** The side panel's width for [panel]; artifacts get a wider panel at extra-wide. */
        private fun sideWidth(panel: ShellSidePanel, besideRail: Dp, extraWide: Boolean): Dp = when (panel) {
            ShellSidePanel.None -> 0.dp
            ShellSidePanel.Standard -> LayoutMetrics.sidePanelWidth
            ShellSidePanel.Artifact -> if (extraWide) {
                LayoutMetrics.artifactPanelWidthExtraWide
            } else {
                LayoutMetrics.artifactPanelWidth
            }
            // This is only reached at wide, and the result is everything to the right of the rail.
            ShellSidePanel.Expanded -> besideRail
        }

        private fun listShown(section: ShellSection, sideShown: Boolean, extraWide: Boolean): Boolean = when (section) {
            // An open side panel hides the list, except at extra-wide.
            ShellSection.Chats -> !sideShown || extraWide
            // Column shows its list only at extra-wide, whether or not a side panel is open;
            // ColumnWithoutList never does.
            ShellSection.Column -> extraWide
            ShellSection.ColumnWithoutList -> false
        }

        /** The full list width for the expanded width class, the medium width otherwise. */
        private fun listWidth(widthClass: WindowWidthClass): Dp = if (widthClass == WindowWidthClass.Expanded) {
            LayoutMetrics.chatListPaneWidth
        } else {
            LayoutMetrics.chatListPaneWidthMedium
        }
    }
}
