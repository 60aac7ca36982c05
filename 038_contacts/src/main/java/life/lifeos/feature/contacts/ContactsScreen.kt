/*
 * Draws the contact book and the add sheet from one ContactsModel shared under the contacts route,
 * so a person added on the sheet appears in the book. The screen starts one load per model and
 * collects the model's state and the presence flow while the lifecycle allows. Taps become model
 * calls launched on the composition's scope. What is drawn depends on the phase: a spinner, an
 * offline notice or retry state, or the list. A lifted contact's card is drawn on top.
 */
package life.lifeos.feature.contacts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.util.Locale
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.PresenceState
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.TracksPresence
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.AddContactRoute
import life.lifeos.core.navigation.ContactsRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure

/** The contact book: search, suggestions and the A–Z sections; a tapped contact opens its card. */
@Composable
fun ContactsScreen() {
    val services = LocalAppServices.current
    // The same model instance the add sheet gets, looked up by the contacts route.
    val model = rememberContactBook(services)
    val state by model.state.collectAsStateWithLifecycle()
    val people by services.presence.people.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current
    // The contact whose card is open, by id, so the card follows renames of the shelf's entry.
    var lifted by remember { mutableStateOf<String?>(null) }
    // Keyed on the model, so the load runs once per model rather than on each recomposition;
    // leaving the composition cancels it.
    LaunchedEffect(model) { model.load() }
    // Presence is tracked for the saved contacts' ids; the online set below is built from what the
    // presence flow reports.
    TracksPresence(state.shelf.saved.map { it.id })
    // Sorting follows the app's chosen language rather than the device default.
    val locale = Locale.forLanguageTag(localizer.locale.rawValue)
    // Sections are rebuilt only when the saved list or the locale changes. Per the test, letters
    // come in collation order and names starting with a digit go last under "#".
    val sections = remember(state.shelf.saved, locale) { ContactIndex.sections(state.shelf.saved, locale) }
    // The add sheet opens on the term of the current query, so what was typed carries over. With
    // no navigator, nothing happens.
    val add: (String) -> Unit = { query -> services.navigator?.push(AddContactRoute(ContactQuery.term(query))) }
    // Launched on the screen's scope, so leaving the screen cancels a reload that is still
    // running.
    val reload: () -> Unit = { scope.launch { model.load() } }

    Column(Modifier.fillMaxSize().background(Palette.canvas).testTag("contacts")) {
        ScreenHeader(title = text(StringKeys.navigationContacts)) {
            IconButton(IconName.USER_PLUS, text(StringKeys.nativeContactsAddTitle), "contacts-add", { add(state.query) })
        }
        // Copied to a local val so the null check below can smart-cast it; the delegated state
        // property cannot be smart-cast.
        val loadFailure = state.loadFailure
        when (state.phase) {
            ContactsModel.Phase.Loading -> LoadingState(text(StringKeys.commonLoading))
            ContactsModel.Phase.Failed ->
                if (loadFailure != null && loadFailure.isConnectionFailure()) {
                    OfflineNotice(testId = "contacts-offline", retry = reload)
                } else {
                    EmptyState(
                        icon = IconName.ALERT,
                        title = loadFailure?.let { localizer.message(it) } ?: text(StringKeys.conversationRoomInviteScreenLoadErrorTitle),
                        testId = "contacts-retry",
                        actionTitle = text(StringKeys.commonRetry),
                        onAction = reload,
                    )
                }
            ContactsModel.Phase.Ready -> {
                // A failed move from a row (a swipe removal, a save) is told above the list.
                if (lifted == null) {
                    state.failure?.let { InlineStatus(localizer.message(it), Modifier.padding(Spacing.step4), InlineStatusTone.Error) }
                }
                // The online ids are the people whose presence state is Online.
                ContactBookList(
                    listing = ContactsListing(
                        state,
                        sections,
                        people.values.filter { it.state == PresenceState.Online }.map { it.id }.toSet(),
                    ),
                    actions = ContactBookActions(
                        rows = ContactRowActions(
                            open = { id -> lifted = id },
                            remove = { contact -> scope.launch { model.remove(contact) } },
                            save = { person -> scope.launch { model.save(person) } },
                            talk = { id -> scope.launch { model.talk(id) } },
                        ),
                        list = ContactsListActions(
                            add = add,
                            retrySearch = model::retrySearch,
                            reload = reload,
                            retrySuggestions = { scope.launch { model.loadSuggestions() } },
                        ),
                    ),
                    onQuery = model::edit,
                    modifier = Modifier.fillMaxWidth().weight(1f),
                )
            }
        }
    }
    // Looked up in the current saved list on each recomposition, so a rename shows at once and a
    // removed contact's card is no longer drawn.
    val contact = lifted?.let { id -> state.shelf.saved.firstOrNull { it.id == id } }
    if (contact != null) ContactDialogs(model, contact, onClose = { lifted = null })
}

/** The add sheet, opened on the route's query; a saved person joins the contact book. */
@Composable
fun AddContactScreen(route: AddContactRoute) {
    val services = LocalAppServices.current
    // The book's model is fetched here so that onAdded can put the new contact on its shelf
    // without a reload.
    val book = rememberContactBook(services)
    // The sheet has its own model, keyed by its route and seeded with the route's query.
    val model = rememberRouteModel(route, "add-contact") {
        AddContactModel(AppContactsServices(services), services.featureScope("add-contact"), route.query)
    }
    AddContactSheet(model, onAdded = book::keep, onClose = { services.navigator?.back() })
}

/** One contact book model for the contacts route, shared by the book and the add sheet. */
@Composable
private fun rememberContactBook(services: AppServices): ContactsModel =
    rememberRouteModel(ContactsRoute, "contacts") {
        // Built once for the contacts route, with its own feature scope for the search.
        ContactsModel(AppContactsServices(services), services.featureScope("contacts"))
    }
