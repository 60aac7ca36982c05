package life.lifeos.feature.contacts

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The whole contact book as ONE scrollable list — the search field is its first row, scrolling away
 * with the contacts instead of staying pinned. On narrow widths with saved contacts the bottom
 * clearance is [Metrics.iconButtonSizeLg] + [Spacing.step4]; otherwise only [Spacing.step4].
 */
@Composable
fun ContactBookList(
  listing: ContactsListing,
  actions: ContactBookActions,
  onQuery: (String) -> Unit,
  modifier: Modifier = Modifier.fillMaxWidth(),
) {
  // Read here because the semantics block below is not composable and cannot call text itself.
  val searchLabel = text(StringKeys.nativeContactsSearchPlaceholder)
  // Extra bottom room at narrow widths when saved contacts are listed.
  val bottomClearance =
    if (!LocalWindowWidthClass.current.isRegular && listing.state.shelf.saved.isNotEmpty()) {
      Metrics.iconButtonSizeLg + Spacing.step4
    } else {
      Spacing.step4
    }
  // The clearance is content padding, so it scrolls with the list and only shows past the last
  // row.
  LazyColumn(
    modifier = modifier.formListColumn(),
    contentPadding = PaddingValues(bottom = bottomClearance),
  ) {
    // The search row is hidden only in the zero state: ready, nothing saved or suggested and no
    // query. A query that matched nothing keeps its search field.
    val zeroState =
      listing.state.phase == ContactsModel.Phase.Ready &&
        listing.state.shelf.saved.isEmpty() &&
        listing.state.shelf.suggested.isEmpty() &&
        listing.state.query.isEmpty()
    // Requiring an empty query keeps the field on screen while the user types, even if nothing
    // matches.
    if (!zeroState) {
      // Keys must be unique within the LazyColumn, so no contact row may use the key search.
      item(key = "search") {
        SearchField(
          placeholder = text(StringKeys.nativeContactsSearchPlaceholder),
          text = listing.state.query,
          onTextChange = onQuery,
          testId = "contact-book-search",
          modifier =
            Modifier
              .fillMaxWidth()
              .padding(horizontal = Spacing.step4, vertical = Spacing.step2)
              .semantics { contentDescription = searchLabel },
        )
      }
    }
    // Contact rows follow the search row; in the zero state they are the first items.
    contactsContent(
      listing = listing,
      rows = actions.rows,
      list = actions.list,
    )
  }
}
