/*
 * Renders both Materials presentations as one LazyColumn, choosing items from the `library` and
 * `blank` flags on the view and the phase in its state. Items go in a fixed order: search and
 * filter, then any refresh-failure banner, then the phase body, then the load-more button. The
 * `actions` callbacks are wired to search, filter, retry and load-more. The `files` actions go
 * down to every MaterialRow. Spacing follows one rule: the library stacks items with no list
 * spacing and adds `gap` as top padding, while the chat sheet uses list spacing with a zero `gap`.
 */
package life.lifeos.feature.conversation.materials

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.CardEdge
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.cardRow
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.readableColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure

/** The scrollable body of both Materials presentations. The library puts its
 *  search and filter above a grouped, sectioned listing; the chat sheet keeps its
 *  flat ungrouped rows with no heading. All loading / error / empty / load-more
 *  states render inside each mode's own layout. */
@Composable
fun MaterialsList(
    view: MaterialsView,
    actions: MaterialsListActions,
    files: MaterialFileActions,
) {
    val l = LocalLocalizer.current
    val state = view.state

    // Library items get a step3 top offset because its list spacing is none. The chat sheet's list
    // already spaces items by step3, so its gap is none and the spacing is not doubled.
    val gap = if (view.library) Spacing.step3 else Spacing.none
    val drawn = LocalSheetKind.current
    // Under a Modal sheet the column is not forced to full size. This bounded modifier only feeds
    // the library branch.
    val bounded = if (drawn == SheetKind.Modal) Modifier else Modifier.fillMaxSize()
    // The library sits in the form list column; the chat sheet fills the
    // sheet's full height.
    val bodyModifier = if (view.library) bounded.formListColumn() else Modifier.fillMaxSize()

    LazyColumn(
        modifier = bodyModifier,
        contentPadding = PaddingValues(top = Spacing.step3, bottom = Spacing.step4),
        verticalArrangement = Arrangement.spacedBy(if (view.library) Spacing.none else Spacing.step3),
    ) {
        // Search and filter appear only in the library and only once the collection has something
        // in it. A blank library shows just the empty prompt.
        if (view.library && !view.blank) {
            item(key = "search") {
                SearchField(
                    placeholder = text(StringKeys.nativeMaterialsSearch),
                    text = view.selection.query,
                    onTextChange = actions.search,
                    testId = "materials-search",
                    modifier = Modifier.readableColumn().padding(horizontal = Spacing.step4),
                )
            }
        }

        if (view.library && !view.blank) {
            item(key = "filter") {
                MaterialsFilterBar(
                    selection = view.selection.filter,
                    onSelect = actions.select,
                    modifier = Modifier.padding(vertical = Spacing.step2),
                )
            }
        }

        // The banner is independent of the phase. A failed refresh can therefore sit above rows
        // that are still being shown, and retry goes through the same `actions.retry` as a failed
        // first load.
        state.refreshFailure?.let { failure ->
            item(key = "refresh-failure") {
                RefreshFailure(message = l.message(failure), gap = gap, onRetry = actions.retry)
            }
        }

        when (val phase = state.phase) {
            MaterialsState.Phase.Loading -> item(key = "loading") { MaterialSkeletons(view.library) }

            is MaterialsState.Phase.Failed -> item(key = "error") {
                // Connection failures get the offline notice. Any other error shows its localized
                // message with a retry action, so both paths still retry.
                if (isConnectionFailure(phase.error)) {
                    OfflineNotice(testId = "materials-offline", retry = actions.retry, modifier = Modifier.readableColumn())
                } else {
                    EmptyState(
                        icon = IconName.ALERT,
                        title = l.message(phase.error),
                        testId = "materials-error",
                        modifier = Modifier.readableColumn(),
                        actionTitle = text(StringKeys.conversationMaterialsRetry),
                        onAction = actions.retry,
                    )
                }
            }

            // Ready content is emitted straight into this LazyListScope as separate items instead
            // of one wrapper item, so each row is composed lazily.
            MaterialsState.Phase.Ready -> readyContent(view, files, gap)
        }

        // The button depends only on a non-null cursor, not on the phase. It is emitted after
        // whatever the Loading, Failed or Ready body produced.
        if (state.nextCursor != null) {
            item(key = "more") {
                MaterialMore(loading = state.loadingMore, gap = gap, onMore = actions.more)
            }
        }
    }
}

@Composable
private fun RefreshFailure(message: String, gap: Dp, onRetry: () -> Unit) {
    // Padding is applied in this order: `gap` outside, then the readable column width, then the
    // horizontal inset inside it. This matches the truncation note and the load-more button.
    Banner(
        text = message,
        testId = "materials-refresh-error",
        modifier = Modifier.padding(top = gap).readableColumn().padding(horizontal = Spacing.step4),
        tone = BannerTone.Error,
        action = BannerAction(
            title = text(StringKeys.conversationMaterialsRetry),
            onClick = onRetry,
            testId = "materials-refresh-error-action",
        ),
    )
}

/** The Ready body. The library groups the rows under section headers and wraps
 *  each row in a [cardRow]; the chat sheet keeps its flat, ungrouped rows. */
private fun LazyListScope.readyContent(view: MaterialsView, files: MaterialFileActions, gap: Dp) {
    // Both empty branches below use the key "empty", but their conditions (`blank` versus
    // non-empty-filtered) exclude each other, so at most one is emitted.
    val sections = view.sections
    if (view.blank) {
        // A collection with nothing at all shows the single empty prompt.
        item(key = "empty") { LibraryEmpty() }
    }
    // Covers a populated collection that the current query or filter emptied. It shows a
    // search-style no-results message instead of the library prompt.
    if (sections.isEmpty() && !view.blank) {
        // A non-blank collection whose sections all filtered to nothing.
        item(key = "empty") {
            EmptyState(
                icon = IconName.SEARCH,
                title = text(StringKeys.nativeMaterialsNoResultsTitle),
                message = text(StringKeys.nativeMaterialsNoResultsText),
                testId = "materials-empty",
                modifier = Modifier.readableColumn(),
            )
        }
    }
    // Material ids are used directly as item keys across every section, so an id appearing twice
    // in the sections would break LazyColumn's unique-key rule.
    sections.forEach { section ->
        if (view.library) {
            // Header keys get a "section-" prefix so they are kept apart from the plain material
            // ids used for row keys.
            item(key = "section-${section.id}") {
                SectionHeader(title = section.title, modifier = Modifier.readableColumn())
            }
        }
        // cardRow's edge rounds the first/last row of each section's group, so
        // the run CardGroup would draw is preserved across the flat LazyColumn.
        section.items.forEachIndexed { index, material ->
            item(key = material.id) {
                if (view.library) {
                    // For a section of three rows, CardEdge.at is called with (0, 3), (1, 3) and
                    // (2, 3). Only the first and last calls sit at the group's ends.
                    Box(
                        modifier = Modifier.readableColumn().cardRow(edge = CardEdge.at(index, section.items.size)),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        MaterialRow(material = material, actions = files)
                    }
                } else {
                    // The chat sheet row gets no card wrapper, only the readable width, so its
                    // rows stay flat.
                    MaterialRow(material = material, actions = files, modifier = Modifier.readableColumn())
                }
            }
        }
    }
    // The truncation note is emitted only in the Ready phase, after every section, and uses the
    // same `gap` offset as the other trailing items.
    if (view.state.truncated) {
        item(key = "truncated") {
            InfoNote(
                text = text(StringKeys.conversationMaterialsTruncated),
                modifier = Modifier.padding(top = gap).readableColumn().padding(horizontal = Spacing.step4),
            )
        }
    }
}

/** The zero-file empty state: a guided prompt with no upload action. Under a
 *  card presentation it centres in a full-height field; under a modal it is a
 *  padded block. */
@Composable
private fun LazyItemScope.LibraryEmpty() {
    // A card presentation lets the prompt fill the LazyColumn's viewport via fillParentMaxSize so
    // it centres. A Modal sheet uses a fixed vertical padding block instead.
    val drawn = LocalSheetKind.current
    val modifier = if (drawn == SheetKind.Modal) {
        Modifier.fillMaxWidth().padding(vertical = Spacing.step5)
    } else {
        Modifier.fillParentMaxSize()
    }
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        EmptyState(
            icon = IconName.FOLDER,
            title = text(StringKeys.nativeMaterialsLibraryEmptyTitle),
            message = text(StringKeys.nativeMaterialsLibraryEmptyText),
            testId = "materials-empty",
            modifier = Modifier.readableColumn(),
        )
    }
}

@Composable
private fun MaterialSkeletons(library: Boolean) {
    // Both skeleton layouts share one loading label.
    val label = text(StringKeys.conversationMaterialsLoading)
    // The chat sheet shows SKELETON_ROWS bare placeholder rows inset like its other items. The
    // library wraps LIBRARY_SKELETON_ROWS inside a CardGroup to match its carded rows.
    if (!library) {
        RowSkeletons(
            label = label,
            modifier = Modifier.readableColumn().padding(horizontal = Spacing.step4),
            rows = SKELETON_ROWS,
        )
    } else {
        CardGroup(Modifier.readableColumn()) { RowSkeletons(label = label, rows = LIBRARY_SKELETON_ROWS) }
    }
}

@Composable
private fun MaterialMore(loading: Boolean, gap: Dp, onMore: () -> Unit) {
    // While `loading` is true the button is disabled and marked busy at once, so a second tap
    // cannot request another page.
    LifeOSButton(
        title = text(StringKeys.nativeFilesMore),
        onClick = onMore,
        modifier = Modifier.padding(top = gap).readableColumn().padding(horizontal = Spacing.step4),
        testId = "materials-load-more",
        kind = ButtonKind.Secondary,
        enabled = !loading,
        busy = loading,
    )
}

/**
 * Placeholder row count for the chat sheet's ungrouped loading skeleton.
 */
private const val SKELETON_ROWS = 3

// Placeholder row count inside the library's grouped skeleton card.
private const val LIBRARY_SKELETON_ROWS = 4
