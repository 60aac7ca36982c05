/*
 * Builds the room list's header and floating compose footer in Compose, reading state flows from
 * host.model with lifecycle-aware collection and writing user actions back through host.model,
 * host.sheets and host.scope. The header stacks a title bar, an optional query bar, a hint for
 * unaccepted terms, the caller's strip and a row of applied-filter chips. The query field opens
 * either from the title bar's search action or from a new request counted by LocalChatListSearch.
 * A request count above the remembered baseline opens the field and becomes a focus tick that
 * makes the query bar request focus again.
 */
package life.lifeos.feature.roomlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.designsystem.BarAction
import life.lifeos.core.designsystem.FilterButton
import life.lifeos.core.designsystem.FlowLayout
import life.lifeos.core.designsystem.headerPart
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.IconButtonKind
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RemovableChip
import life.lifeos.core.designsystem.Hairline
import life.lifeos.core.designsystem.SearchBar
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.SectionMenuButton
import life.lifeos.core.designsystem.SectionTitleBar
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.TooltipArea
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.toastClearance
import life.lifeos.core.featurekit.LocalChatListSearch
import life.lifeos.core.featurekit.LocalOpenNavigationDrawer
import life.lifeos.core.featurekit.ListPaneMode
import life.lifeos.core.featurekit.LocalListPaneMode
import life.lifeos.core.featurekit.rememberBaseline
import life.lifeos.core.featurekit.connection.LocalConnectionPhase
import life.lifeos.core.featurekit.connection.announcingStatus
import life.lifeos.core.featurekit.device.ShortcutKeys
import life.lifeos.core.featurekit.device.chord
import life.lifeos.core.featurekit.device.shortcutKeys
import life.lifeos.core.featurekit.device.touchFirst
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomFilters
import life.lifeos.feature.roomlist.list.FilterText
import life.lifeos.feature.roomlist.list.FiltersSheet
import life.lifeos.feature.roomlist.list.HeaderStatus
import life.lifeos.feature.roomlist.list.RegisterHost
import life.lifeos.feature.roomlist.list.RoomListSheet
import life.lifeos.feature.roomlist.search.RoomSearch

/**
 * The register header: title bar, query field, search hint, strip and the applied-filter strip.
 */
@Composable
fun RoomListHeader(host: RegisterHost, strip: @Composable () -> Unit) {
  val term =
      host.model.search.term.collectAsStateWithLifecycle()
  val mode = LocalListPaneMode.current
  Column(
      Modifier.headerPart()
          .fillMaxWidth()
          .background(Palette.surface)) {
        HeaderBar(host, mode)
        // The hint appears only for a non-empty term that RoomSearch.isSearch rejects, so an empty
        // term and an accepted term both show nothing here.
        if (term.value.isNotEmpty() && !RoomSearch.isSearch(term.value)) {
          SearchHint()
        }
        // The caller's strip is placed in the header only when the pane mode has no rail.
        if (!mode.hasRail) strip()
        AppliedFilters(host)
      }
}

@Composable
private fun HeaderBar(host: RegisterHost, mode: ListPaneMode) {
  val query = host.model.query.collectAsStateWithLifecycle()
  // The open flag survives configuration changes through rememberSaveable, while focusTick uses
  // plain remember and restarts at zero on recreation.
  var searching by rememberSaveable { mutableStateOf(false) }
  var focusTick by remember { mutableIntStateOf(0) }
  val requests = LocalChatListSearch.current
  val baseline = requests.rememberBaseline()
  // With no request source in the composition the count is 0, so the check below never passes.
  val asked = requests?.count ?: 0
  // A new search request opens the query field and arms the focus request.
  LaunchedEffect(asked) {
    // Only counts above the baseline open the field, so the count remembered as the baseline does
    // not open it. Example: with baseline 2, a new request raises the count to 3; the effect
    // reruns, opens the field and sets focusTick to 3.
    if (asked > baseline) {
      searching = true
      focusTick = asked
    }
  }
  // The field stays open while the query holds text even after searching is false, so closing it
  // requires clearing the query.
  val open = searching || query.value.isNotEmpty()
  // When open, the search action clears the query and sets searching to false, which closes the
  // field. When closed, it only sets searching to true.
  TitleBar(host, mode, open, onSearch = {
    if (open) host.model.updateQuery("")
    searching = !open
  })
  // The hint carries the focus tick, so a newer search request refocuses a field that is already
  // open.
  if (open) QueryBar(host, query.value, hint = SearchHint(mode, focusTick))
}

@Composable
private fun TitleBar(host: RegisterHost, mode: ListPaneMode, searching: Boolean, onSearch: () -> Unit) {
  val filters =
      host.model.filters.collectAsStateWithLifecycle()
  val refreshing =
      host.model.refreshing.collectAsStateWithLifecycle()
  // A non-null status replaces the title text. It is passed to announcingStatus, and its presence
  // also sets the first flag passed to SectionTitleBar.
  val status = HeaderStatus.of(LocalConnectionPhase.current, refreshing.value)
  // The drawer button is offered only where no rail is beside the list.
  val action = LocalOpenNavigationDrawer.current
  val drawerAction = action.takeIf { !mode.hasRail }
  val menu =
      drawerAction?.let {
        SectionMenuButton(
            label = text(StringKeys.navigationMenu),
            testId = "register-drawer",
            onClick = it::invoke,
        )
      }
  SectionTitleBar(
      text(status ?: StringKeys.messengerRegisterHeadTitle),
      menu,
      Modifier.announcingStatus(status),
      status != null,
      true,
  ) {
    // Shortcut chords come from shortcutKeys only in rail mode; otherwise the keys come from
    // ShortcutKeys.None.
    val keys = if (mode.hasRail) shortcutKeys else ShortcutKeys.None
    WithShortcut(
        label = text(StringKeys.messengerRegisterHeadSearch),
        chord = keys.chord("F"),
    ) {
      BarAction(
          icon = IconName.SEARCH,
          label = text(StringKeys.messengerRegisterHeadSearch),
          testId = "register-head-search",
          active = searching,
          onClick = onSearch,
      )
    }
    Box {
      FilterButton(
          count = filters.value.appliedCount,
          label = text(StringKeys.messengerRegisterHeadFilters),
          testId = "room-list-filters",
          onClick = { host.sheets.sheet = RoomListSheet.Filters },
      )
      // host.sheets.sheet holds a single value, so showing the filters sheet displaces any other
      // sheet. Dismissing it sets the value to null.
      if (host.sheets.sheet == RoomListSheet.Filters) {
        FiltersSheet(host, onDismiss = { host.sheets.sheet = null })
      }
    }
    // The real-time agent control is offered only where touch isn't the primary input.
    if (!touchFirst) {
      RealTimeAgentButton()
    }
    // The title-bar new-chat button appears only in panel mode. ComposeButtons offers the same
    // compose action as a floating control.
    if (mode.isPanel) {
      WithShortcut(
          label = text(StringKeys.messengerComposeNewChat),
          chord = keys.chord("N"),
      ) {
        IconButton(
            icon = IconName.PLUS,
            label = text(StringKeys.messengerComposeNewChat),
            testId = "compose-open",
            onClick = host.sheets::compose,
        )
      }
    }
  }
}

/**
 * Tooltip-with-shortcut wrap for a toolbar/compose control; absent chord passes the control
 * through bare.
 */
@Composable
private fun WithShortcut(label: String, chord: List<String>, content: @Composable () -> Unit) {
  // An empty chord list renders the control with no tooltip.
  if (chord.isEmpty()) content()
  else TooltipArea(text = label, keys = chord, content = content)
}

@Composable
private fun QueryBar(host: RegisterHost, query: String, hint: SearchHint) {
  val model = host.model
  val requester = remember { FocusRequester() }
  val fieldLabel = text(StringKeys.messengerRegisterHeadSearchField)
  // Each focus tick moves focus into the field.
  LaunchedEffect(requester, hint.focusTick) { requester.requestFocus() }
  SearchBar { field ->
    SearchField(
        text = query,
        placeholder = text(hint.placeholder),
        onTextChange = model::updateQuery,
        testId = "register-head-search-input",
        modifier =
            field.focusRequester(requester).semantics { contentDescription = fieldLabel },
    )
  }
}

@Composable
private fun SearchHint() {
  LifeOSText(
      text = text(StringKeys.messengerRoomRegisterMinChars),
      style = TextStyle.BodyS,
      color = Palette.inkMuted,
      modifier =
          Modifier
              .fillMaxWidth()
              .padding(horizontal = Spacing.step4, vertical = Spacing.step2)
              .testTag("register-head-search-hint"),
  )
}

/**
 * The register footer: the quick-chat and new-chat controls, floating above the toast layer
 * ([toastClearance]).
 */
@Composable
fun ComposeButtons(host: RegisterHost, modifier: Modifier = Modifier) {
  val model = host.model
  // The creation state is read with a property delegate, so each read of busy uses the latest
  // collected value.
  val creation
      by model.creation.state.collectAsStateWithLifecycle()
  Column(
      modifier.toastClearance(),
      verticalArrangement = Arrangement.spacedBy(Spacing.step3),
      horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    IconButton(
        icon = IconName.LIFEOS,
        label = text(StringKeys.messengerComposeQuickChat),
        testId = "compose-quick",
        kind = IconButtonKind.Floating,
        // Disabled while a creation is in progress.
        enabled = !creation.busy,
        onClick = { host.scope.launch(block = QuickChatAction(host)) },
    )
    IconButton(
        icon = IconName.PLUS,
        label = text(StringKeys.messengerComposeNewChat),
        testId = "compose-open",
        kind = IconButtonKind.Filled,
        onClick = host.sheets::compose,
    )
  }
}

/**
 * The applied-filter strip: one removable chip per applied facet plus a divider, hidden when empty.
 */
@Composable
private fun AppliedFilters(host: RegisterHost) {
  val model = host.model
  val filters by
      model.filters.collectAsStateWithLifecycle()
  val applied = filters.applied
  // An empty applied list returns before the chip row and the hairline are composed, so both
  // disappear together.
  if (applied.isEmpty()) return
  val localizer = LocalLocalizer.current
  val description = text(StringKeys.messengerFiltersAppliedLabel)
  Column {
    FlowLayout(
        modifier =
            Modifier.fillMaxWidth()
                .padding(horizontal = Spacing.step4, vertical = Spacing.step2)
                .semantics { contentDescription = description },
    ) {
      for (facet in applied) {
        // Each label is built from the facet and the whole filter state.
        val label = FilterText(localizer).label(facet, filters)
        RemovableChip(
            title = label,
            removeLabel = text(StringKeys.messengerFiltersAppliedRemove, mapOf("label" to label)),
            testId = "applied-filter-${facet.rawValue}",
            onRemove = { model.updateFilters(filters.clearing(facet)) },
        )
      }
    }
    Hairline(Modifier.testTag("applied-filters-line"))
  }
}

/** A facet's name in test ids. */
private val RoomFilters.Facet.rawValue: String
  get() = when (this) {
    is RoomFilters.Facet.Kind -> "kind-${kind.name.lowercase()}"
    // Kind facets take the lowercased kind name, so a kind named Group yields kind-group. These
    // fixed facets map to constant ids, and all of them end up in applied-filter test tags.
    RoomFilters.Facet.UnreadOnly -> "unread"
    RoomFilters.Facet.AwaitingReplyOnly -> "awaiting-reply"
    RoomFilters.Facet.Sort -> "sort"
  }
