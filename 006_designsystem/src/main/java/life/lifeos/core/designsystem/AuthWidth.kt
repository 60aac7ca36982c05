package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

enum class AuthWidth {
    Compact,

    Medium,

    Split;

    companion object {

        /** Compact for non-regular windows; otherwise Split once [maxWidth] reaches the split minimum. */
        @Composable
        fun of(maxWidth: Dp): AuthWidth {

            val windowClass = LocalWindowWidthClass.current

            return when {

                // The window class is checked first, so a non-regular window stays Compact even
                // when maxWidth reaches the split minimum.
                !windowClass.isRegular -> Compact

                maxWidth >= LayoutMetrics.authSplitMinWidth -> Split
                else -> Medium
            }
        }
    }
}
