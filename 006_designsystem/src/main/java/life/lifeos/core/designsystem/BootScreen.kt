package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * Full-screen frame for the boot, sign-in and onboarding screens.
 *
 * Below the regular width class the content fills the window on the
 * surface colour, starts at the top and scrolls. At or above it the
 * content sits on the canvas, vertically centered, limited to the
 * readable boot column.
 *
 * Without a [title] the brand wordmark heads the column; with one, an
 * [AuthHeader] does.
 */
@Composable
fun BootScreen(
    modifier: Modifier = Modifier,
    title: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Phone layout is anything below the regular width class; every branch below keys off this one
    // flag.
    val phone = !LocalWindowWidthClass.current.isRegular
    // Tells the content whether it is drawn on the surface (phone) or on the canvas.
    CompositionLocalProvider(LocalOnSurface provides phone) {
        // Scroll comes after fillMaxSize, so the column keeps at least the window's height. Center
        // can still center short content, and taller content scrolls. Padding comes after scroll,
        // so it scrolls along with the content.
        Column(
            modifier = modifier
                .fillMaxSize()
                .background(if (phone) Palette.surface else Palette.canvas)
                .verticalScroll(rememberScrollState())
                .padding(if (phone) PHONE_PADDING else PaddingValues(Spacing.step4)),
            verticalArrangement = if (phone) Arrangement.Top else Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier.readableColumn(LayoutMetrics.bootColumnWidth),
                verticalArrangement = Arrangement.spacedBy(Spacing.step5),
                horizontalAlignment = Alignment.Start
            ) {
                // The wordmark and the header are alternatives: a titled screen never shows the
                // brand.
                if (title == null) {
                    BrandWordmark(
                        height = Metrics.authLogoHeight,
                        modifier = Modifier.testTag("boot-brand")
                    )
                } else {
                    AuthHeader(title = title)
                }
                content()
            }
        }
    }
}

/**
 * On phones the column starts at the form top inset rather than the side step.
 */
private val PHONE_PADDING = PaddingValues(
    start = Spacing.step4,
    top = DetailMetrics.formTopInset,
    end = Spacing.step4,
    bottom = Spacing.step5
)
