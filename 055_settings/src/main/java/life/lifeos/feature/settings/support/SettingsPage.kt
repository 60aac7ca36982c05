package life.lifeos.feature.settings.support

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.featurekit.clearOfOverlayBar
import life.lifeos.core.featurekit.overlayDockToWindowBottom
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.connection.OfflineHint

/** A full-content form page (light paper): scrolling form column + the shared chrome. */
@Composable
fun SettingsPage(
    title: String,
    modifier: Modifier = Modifier,
    footer: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The provider wraps the header, form and footer, so all of them read LocalOnSurface as true.
    OnSurface {
        Column(
            modifier = modifier.settingsFrame().imePadding(),
        ) {
            ScreenHeader(title)
            // In a modal sheet the weight uses fill = false, so the form takes only its content
            // height (capped by the space left) and the sheet can wrap. Elsewhere it fills the
            // space and pushes the footer to the bottom.
            ScrollingForm(
                modifier = Modifier.weight(1f, fill = LocalSheetKind.current != SheetKind.Modal),
                content = content,
            )
            // Screen-level footer docked at the bottom, with an offline hint above it.
            if (footer != null) {
                Box(modifier = Modifier.fillMaxWidth().background(Palette.surface).footerDock()) {
                    Column(
                        modifier = Modifier.formListColumn().padding(horizontal = Spacing.step4, vertical = Spacing.step3),
                    ) {
                        // The offline hint sits first, above the footer actions.
                        OfflineHint(modifier = Modifier.padding(bottom = Spacing.step2))
                        footer()
                    }
                }
            }
        }
    }
}

/** The scrolling form [content] re-dressed for light paper.
 *  [flat] drops the paper card so hairline-divided rows run edge to edge
 *  (settings lists); section forms keep the boxed card. */
@Composable
fun ScrollingForm(
    modifier: Modifier = Modifier,
    flat: Boolean = LocalSettingsList.current,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The scroll is on the outer column, so the tail spacer scrolls with the content rather than
    // staying fixed.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
    ) {
        // Flat lists get bottom padding only, so rows reach the column edges. Boxed forms are
        // padded on every side and spaced per section.
        val col = if (flat) Modifier.formListColumn().padding(bottom = Spacing.step6)
                  else Modifier.formColumn().padding(Spacing.step4)
        Column(
            modifier = col,
            verticalArrangement = if (flat) Arrangement.Top else Arrangement.spacedBy(Spacing.step5),
        ) { content() }
        // Outside a sheet, pad the scroll tail so the content clears the overlay bar.
        if (LocalSheetKind.current == null) {
            Spacer(
                modifier = Modifier.clearOfOverlayBar(),
            )
        }
    }
}

/** A settings screen frame: a test-tagged column on the settings surface. */
@Composable
fun SettingsScreenFrame(
    testId: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    OnSurface {
        Column(
            modifier = Modifier
                .settingsFrame()
                .testTag(testId),
        ) {
            content()
        }
    }
}

/** Marks [content] as drawn on the surface. */
@Composable
private fun OnSurface(content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalOnSurface provides true, content)
}

/** The settings-page footer dock: outside a sheet it docks to the window
 *  bottom via [overlayDockToWindowBottom]; under a sheet it is left as is. */
@Composable
private fun Modifier.footerDock(): Modifier =
    if (LocalSheetKind.current == null) overlayDockToWindowBottom() else this

@Composable
private fun Modifier.settingsFrame(): Modifier {
    // A modal sheet gets fillMaxWidth only, so its height follows its content. This must agree
    // with the non-filling weight on the form. Other hosts take the full size.
    val base = if (LocalSheetKind.current == SheetKind.Modal) fillMaxWidth() else fillMaxSize()
    return base.background(Palette.surface)
}

/**
 * Overview / list pages: [ScrollingForm] renders flat, hairline-divided rows on the
 * bare surface.
 */
@Composable
fun SettingsListPage(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // ScrollingForm reads LocalSettingsList as its default for flat, so this provider has to wrap
    // SettingsPage for the list look to apply.
    CompositionLocalProvider(LocalSettingsList provides true) {
        SettingsPage(title, content = content)
    }
}

/** Provided by [SettingsListPage]: [ScrollingForm] renders flat (divider-rows). */
private val LocalSettingsList: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }
