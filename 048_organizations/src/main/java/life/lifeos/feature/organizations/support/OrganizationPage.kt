/*
 * Builds the shared frame for organization screens, in a pull-to-refresh page variant and a form
 * variant that ends with a submit bar. Both public composables go through PageFrame, which reads
 * whether the current sheet is modal and passes that flag to its body and on to PageColumn. In a
 * modal sheet the frame fills only the width and the content area is not forced to fill its
 * weighted share, so the sheet can wrap its content. Outside a sheet, every layer fills the
 * screen.
 */
package life.lifeos.feature.organizations.support

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.FormSubmitBar
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.featurekit.ScreenHeader

/**
 * With centered set, the content is vertically centered and PageColumn drops its bottom padding.
 */
@Composable
fun OrganizationPage(
    head: PageHead,
    onRefresh: suspend () -> Unit,
    centered: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    PageFrame(head) { modal ->
        RefreshableBox(
            onRefresh = onRefresh,
            modifier = Modifier.weight(1f, fill = !modal).fillMaxWidth(),
        ) {
            PageColumn(
                modal = modal,
                arrangement = if (centered) Arrangement.Center else Arrangement.Top,
                content = content,
            )
        }
    }
}

@Composable
fun OrganizationForm(
    head: PageHead,
    submit: PageSubmit,
    content: @Composable ColumnScope.() -> Unit,
) {
    PageFrame(head) { modal ->
        Column(Modifier.weight(1f, fill = !modal).fillMaxWidth()) {
            PageColumn(modal = modal, arrangement = Arrangement.Top, content = content)
        }
        // The submit bar sits outside the weighted Column, so it stays below the scrolling fields
        // instead of scrolling with them.
        FormSubmitBar(submit.action, submit.busy, submit.enabled)
    }
}

// The body receives whether the page is shown inside a modal sheet.
@Composable
private fun PageFrame(head: PageHead, body: @Composable ColumnScope.(Boolean) -> Unit) {
    val modal = LocalSheetKind.current == SheetKind.Modal
    CompositionLocalProvider(LocalOnSurface provides true) {
        Column(
            (if (modal) Modifier.fillMaxWidth() else Modifier.fillMaxSize())
                .background(Palette.surface)
                .imePadding()
                .testTag(head.testId),
        ) {
            ScreenHeader(head.title, subtitle = head.subtitle)
            // The optional bar appears between the header and the body only when one is supplied.
            head.bar?.invoke()
            body(modal)
        }
    }
}

/**
 * Bottom padding applies only to a top-aligned, full-screen column: modal or centered gives
 * Spacing.none, otherwise Spacing.step5.
 */
@Composable
private fun PageColumn(
    modal: Boolean,
    arrangement: Arrangement.Vertical,
    content: @Composable ColumnScope.() -> Unit,
) = Column(
    (if (modal) Modifier else Modifier.fillMaxSize())
        .verticalScroll(rememberScrollState())
        .formListColumn()
        .padding(bottom = if (modal || arrangement == Arrangement.Center) Spacing.none else Spacing.step5),
    verticalArrangement = arrangement,
    content = content,
)
