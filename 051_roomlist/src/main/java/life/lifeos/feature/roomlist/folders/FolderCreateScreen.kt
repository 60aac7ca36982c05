/*
 * Builds the folder-creation screen in Compose. FolderCreateScreen wires up a per-route
 * FolderCreateModel, the live room catalog and a submit callback, then hands them to
 * FolderCreateView, which draws the form. Room picks come from the catalog, and a load-more option
 * is offered only while more rooms remain. Submitting runs model.submit in a coroutine. A non-null
 * result is reported to the source before navigating back, and a null result leaves the form open.
 */
package life.lifeos.feature.roomlist.folders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.FolderCreateRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomCatalog
import life.lifeos.feature.roomlist.AppRoomListContext
import life.lifeos.feature.roomlist.sources.LifeosSource

// The create form as its own route. The created folder goes back through
// source.folderCreated before the route navigates back.
@Composable
public fun FolderCreateScreen(
  route: FolderCreateRoute,
  source: LifeosSource,
) {
  val services = LocalAppServices.current
  val model =
    rememberRouteModel(route, "folder-create") {
      // The factory builds the model from the app services and the route's seed, and the model is
      // kept under the "folder-create" key for this route.
      FolderCreateModel(AppRoomListContext(services), route.seed)
    }
  val scope = rememberCoroutineScope()
  val rooms: RoomCatalog = services.rooms
  // Collecting with the lifecycle recomposes the screen whenever the catalog state changes, and
  // pauses collection while the screen is not at least started.
  val catalog by rooms.state.collectAsStateWithLifecycle()
  // Only offered while the catalog has more rooms to load.
  val more =
    PickMore(
      loading = catalog.isLoadingMore,
      load = remember(scope, rooms) { { scope.launch { rooms.loadMore() } } },
    ).takeIf { catalog.hasMore }
  // The pick source combines the currently loaded rooms, the model's seed and the optional
  // load-more option, which is null when the catalog reports no more rooms.
  val picks = PickSource(catalog.rooms, model.seed, more)
  val onCreate: () -> Unit =
    remember(scope, model, source, services) {
      {
        // If submit returns null, neither folderCreated nor navigation runs. If the navigator is
        // null, the folder is still reported but the screen does not navigate.
        scope.launch {
          model
            .submit()
            ?.let {
              source.folderCreated(it)
              services.navigator?.back()
            }
        }
      }
    }
  FolderCreateView(model, picks, onCreate)
}

// The create form body: title field, pick rows, the room-limit / error
// statuses and the labelled submit action.
@Composable
internal fun FolderCreateView(
  model: FolderCreateModel,
  pick: PickSource,
  onCreate: () -> Unit,
) {
  // The whole form is drawn as on-surface content.
  CompositionLocalProvider(LocalOnSurface provides true) {
    Column(
      modifier =
        Modifier
          .fillMaxSize()
          .background(Palette.surface)
          .testTag("folder-create"),
      // Header and action bar stay fixed; only the fields body scrolls.
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      ScreenHeader(title = text(StringKeys.foldersCreateTitle))
      // verticalScroll comes before padding, so the padding sits inside the scrolling content and
      // scrolls with the fields.
      Column(
        modifier =
          Modifier
            .weight(1f)
            .verticalScroll(rememberScrollState())
            .formListColumn()
            .padding(FolderFormPadding),
        verticalArrangement = Arrangement.spacedBy(Spacing.step5),
        horizontalAlignment = Alignment.Start,
      ) {
        FolderNameField(
          title = model.title,
          onTitleChange = remember(model) { { model.title = it } },
          busy = model.busy,
        )
        FolderPicks(source = pick, chosen = model.chosen)
        // The message receives the fixed number 200 as its limit placeholder, while whether it
        // shows depends only on the draft's withinRoomLimit flag.
        if (!model.draft.withinRoomLimit) {
          InlineStatus(
            text(StringKeys.nativeFoldersRoomLimit, mapOf("limit" to 200)),
            Modifier.testTag("folder-dialog-limit"),
            tone = InlineStatusTone.Error,
          )
        }
        // The error status appears only while the model holds a non-null failure text.
        model.failure?.let {
          InlineStatus(
            it,
            Modifier.testTag("folder-dialog-error"),
            tone = InlineStatusTone.Error,
          )
        }
      }
      ActionBar(
        primary =
          ActionBarItem(
            title =
              text(
                if (model.busy) {
                  StringKeys.foldersCreating
                } else {
                  StringKeys.foldersCreate
                },
              ),
            testId = "folder-dialog-submit",
            onClick = onCreate,
            icon = IconName.FOLDER_PLUS,
          ),
        busy = model.busy,
        enabled = model.canSubmit,
      )
    }
  }
}

// Padding around the scrolling fields body of the folder form.
internal val FolderFormPadding = PaddingValues(Spacing.step4, Spacing.step2, Spacing.step4, Spacing.step4)
