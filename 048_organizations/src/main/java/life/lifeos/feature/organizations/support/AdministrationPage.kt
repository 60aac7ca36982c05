/*
 * Builds a full-screen page with a header on top and a pull-to-refresh region below, whose body
 * scrolls vertically. Caller content is laid out in a padded readableColumn. The caller's suspend
 * onRefresh goes straight to RefreshableBox, and content runs in ColumnScope so it can use column
 * modifiers.
 */
package life.lifeos.feature.organizations.support

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.readableColumn
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.featurekit.ScreenHeader

/** Shared pull-refresh page with a header and a scrollable readable body. */
@Composable
fun AdministrationPage(
    title: String,
    testId: String,
    onRefresh: suspend () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The outer column carries the testId tag, so tests can find the whole page by that id.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.canvas)
            .imePadding()
            .testTag(testId),
    ) {
        ScreenHeader(title)
        // weight(1f) gives the refresh area all the height left under the header.
        RefreshableBox(onRefresh = onRefresh, modifier = Modifier.weight(1f)) {
            // This column fills the refresh box and scrolls, so bodies taller than the screen stay
            // reachable.
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            ) {
                // Children are spaced step5 apart, inside step4 padding on every side.
                Column(
                    modifier = Modifier
                        .readableColumn()
                        .padding(Spacing.step4),
                    verticalArrangement = Arrangement.spacedBy(Spacing.step5),
                    content = content,
                )
            }
        }
    }
}
