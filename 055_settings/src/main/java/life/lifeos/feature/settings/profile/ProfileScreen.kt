/*
 * Renders the profile settings page from a model obtained through rememberRouteModel, loading it
 * on entry and showing the list once state.profile is available. The body stacks a header, an
 * about card whose rows open an edit sheet, a group-invitation toggle and a delete-account row.
 * Every section reads the same model state flow, so a draft edit shows up across the page. Haptics
 * fire when the saved count changes and when the draft reports a taken handle.
 */
package life.lifeos.feature.settings.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.MessengerProfile
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.HapticWhen
import life.lifeos.core.designsystem.LinkRow
import life.lifeos.core.designsystem.MenuRow
import life.lifeos.core.designsystem.ToggleRow
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.screens.screenSnapshots
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.network.ImageUploadPreparation
import life.lifeos.core.network.PreparedImage
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.AccountApi
import life.lifeos.feature.settings.api.ProfileApi
import life.lifeos.feature.settings.security.rememberSignOutConfirmation
import life.lifeos.feature.settings.support.LoadPlaceholder
import life.lifeos.feature.settings.support.LoadableContent
import life.lifeos.feature.settings.support.SettingsListPage
import life.lifeos.feature.settings.support.SettingsReporter

@Composable
fun ProfileScreen(route: Route) {
    val services = LocalAppServices.current
    val model = rememberRouteModel(route, "profile") { profileModel(services) }
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Holds the field whose edit sheet is open; null means no sheet is shown. The about rows set
    // it and the sheet's dismiss callback clears it.
    var editing by remember { mutableStateOf<ProfileField?>(null) }
    // Keyed on the model, so this reruns only for a new model instance; the placeholder's retry
    // calls load() directly instead.
    LaunchedEffect(model) { model.loadIfNeeded() }
    // Fires the success haptic each time savedCount changes, for example from 2 to 3 after a save.
    HapticOnChange(Haptic.Success, state.savedCount)
    HapticWhen(Haptic.Error, state.draft.handleTaken)
    val placeholder = LoadPlaceholder(text(StringKeys.navigationProfileLoading), "profile-load") { scope.launch { model.load() } }
    // Remembered per services so the lambda stays stable across recompositions; if navigator is
    // null the push is skipped.
    val navigate: (Route) -> Unit = remember(services) { { target -> services.navigator?.push(target) } }
    val signOut = rememberSignOutConfirmation(services)
    SettingsListPage(text(StringKeys.navigationProfileTitle)) {
        LoadableContent(state.profile, placeholder) {
            ProfileBody(model, ProfileExits(navigate, signOut)) { editing = it }
        }
    }
    editing?.let { field -> ProfileFieldSheet(field, model) { editing = null } }
}

/**
 * Takes the model rather than a state snapshot, so the header and groups section can read and edit
 * it themselves.
 */
@Composable
fun ProfileBody(model: ProfileModel, exits: ProfileExits, edit: (ProfileField) -> Unit) {
    val state by model.state.collectAsStateWithLifecycle()
    ProfileHeader(model)
    ProfileAboutSection(state.draft, edit)
    ProfileGroupsSection(model)
    ProfileDeletionRow(exits.navigate)
}

@Composable
private fun ProfileAboutSection(draft: ProfileDraft, edit: (ProfileField) -> Unit) {
    // A saved handle "ana" shows as "@ana"; a null handle shows the placeholder text.
    val handle = draft.savedHandle?.let { "@$it" } ?: text(StringKeys.navigationProfileHandlePlaceholder)
    CardGroup(title = text(StringKeys.nativeSettingsProfileAbout)) {
        LinkRow(text(StringKeys.nativeSettingsProfileName), "profile-name-row", { edit(ProfileField.Name) }, value = draft.trimmedName)
        LinkRow(text(StringKeys.nativeSettingsProfileHandle), "profile-handle-row", { edit(ProfileField.Handle) }, value = handle)
    }
}

@Composable
private fun ProfileGroupsSection(model: ProfileModel) {
    // Collects the state itself instead of taking the draft as a parameter, so the toggle reflects
    // edits made through model.edit.
    val draft = model.state.collectAsStateWithLifecycle().value.draft; val scope = rememberCoroutineScope(); val invitable = text(StringKeys.navigationProfileGroupInvitable)
    // The draft is updated right away; saving runs in the background.
    CardGroup(title = text(StringKeys.nativeSettingsProfileGroups)) { ToggleRow(invitable, draft.groupInvitable, { value -> model.edit { current -> current.copy(groupInvitable = value) }; scope.launch { model.save() } }, "profile-group-invitable") }
}

/**
 * Navigates to the deletion settings section rather than deleting here.
 */
@Composable
private fun ProfileDeletionRow(navigate: (Route) -> Unit) = CardGroup {
    MenuRow(text(StringKeys.authDeleteAccountAction), "delete-account", { navigate(SettingsSectionRoute(SettingsSection.Deletion)) }, icon = IconName.TRASH, destructive = true)
}

/**
 * One ProfileApi instance is shared by ProfileModel and AvatarModel. The snapshot store is passed
 * as null when screenSnapshots returns null.
 */
private fun profileModel(services: AppServices): ProfileModel {
    val api = ProfileApi(services.api)
    return ProfileModel(api, AccountApi(services.api), AvatarModel(api, SettingsReporter.of(services), object : AvatarPreparer {
        // Runs image preparation on Dispatchers.Default so the CPU work stays off the calling
        // thread.
        override suspend fun prepare(bytes: ByteArray): PreparedImage = withContext(Dispatchers.Default) { ImageUploadPreparation.prepare(bytes, services.imageCodec) }
    }), services.screenSnapshots("settings")?.of("profile", MessengerProfile.serializer()))
}
