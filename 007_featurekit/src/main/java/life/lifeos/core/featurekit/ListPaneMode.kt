package life.lifeos.core.featurekit

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** Which rendering a responsive LifeOS frame uses. */
public enum class ListPaneMode {
    /** One-pane phone flow. */
    Phone,

    /** List and detail side by side, without the rail. */
    Panel,

    /** Panel plus the rail. */
    PanelWithRail;

    /**
     * Any mode other than Phone counts as a panel, including any mode added later.
     */
    public val isPanel: Boolean get() = this != Phone
    /**
     * Only PanelWithRail shows the rail; Panel never does.
     */
    public val hasRail: Boolean get() = this == PanelWithRail
}

/**
 * The rendering context provided by the host. Defaults to Phone so anything
 * rendered without a host gets the one-pane flow.
 */
public val LocalListPaneMode: ProvidableCompositionLocal<ListPaneMode> = staticCompositionLocalOf { ListPaneMode.Phone }
