/*
 * Renders the delivery settings screen around a route-scoped DeliveryProfileModel whose state flow
 * is collected by the screen, the save button and the form separately. Loading starts in a
 * LaunchedEffect. Until the profile loads, LoadableContent gets a placeholder whose action calls
 * load again. The form changes fields through model.edit with a transform of the draft, and the
 * footer button calls save. A success haptic is tied to savedCount.
 */
package life.lifeos.feature.settings.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.FieldAccessories
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSTextEditor
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.AccountApi
import life.lifeos.feature.settings.support.LoadPlaceholder
import life.lifeos.feature.settings.support.LoadableContent
import life.lifeos.feature.settings.support.SettingsPage
import life.lifeos.feature.settings.support.SettingsReporter

// Экран настроек доставки: адрес / служба / способ оплаты / заметки.
@Composable
fun DeliveryProfileScreen(route: Route) {
    val services = LocalAppServices.current
    // The model is keyed by the route and the "delivery-profile" tag, and the create lambda wires
    // the account API and reporter from the app services.
    val model = rememberRouteModel(route, "delivery-profile", create = { DeliveryProfileModel(AccountApi(services.api), SettingsReporter.of(services)) })
    val s by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Keyed on the model instance, so this reruns only when rememberRouteModel returns a different
    // model, not on every recomposition.
    LaunchedEffect(model) { model.loadIfNeeded() }
    // A counter is used rather than a flag, so each completed save gives a new value for
    // HapticOnChange to react to, even after earlier saves.
    HapticOnChange(Haptic.Success, s.savedCount)

    val placeholder = LoadPlaceholder(text(StringKeys.settingsDeliveryLoading), "personal-settings-delivery") {
        scope.launch { model.load() }
    }

    // The footer is null while profile.value is null, so the save button appears only once profile
    // data exists.
    SettingsPage(
        text(StringKeys.settingsDeliveryTitle),
        footer = if (s.profile.value == null) null else ({ DeliverySaveButton(model) }),
    ) {
        LoadableContent(
            state = s.profile,
            placeholder = placeholder,
        ) { DeliveryProfileForm(model) }
    }
}

@Composable
private fun DeliverySaveButton(model: DeliveryProfileModel) {
    val s by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // The save coroutine runs in this composable's scope. The busy and enabled flags come straight
    // from model state, so the button reflects saving and canSave without local state.
    LifeOSButton(
        text(StringKeys.settingsDeliverySave),
        "personal-settings-delivery-save",
        { scope.launch { model.save() } },
        busy = s.saving,
        fullWidth = true,
        enabled = s.canSave,
    )
}

@Composable
private fun DeliveryProfileForm(model: DeliveryProfileModel) {
    // Only the draft is read here, and every field shows the draft rather than the loaded profile.
    val draft = model.state.collectAsStateWithLifecycle().value.draft
    val addressLabel = text(StringKeys.settingsDeliveryAddress)
    val serviceHint = text(StringKeys.settingsDeliveryServiceHint)
    val notesLabel = text(StringKeys.settingsDeliveryNotes)

    InfoNote(text(StringKeys.settingsDeliveryHint))

    LabeledField(addressLabel) {
        // Text edits go through model.edit with a transform of the draft. The lines range of 2..5
        // bounds the editor height in rows.
        LifeOSTextEditor(addressLabel, draft.address, { model.edit { m -> m.editingAddress(it) } }, "personal-settings-delivery-address", lines = 2..5)
    }

    LabeledField(text(StringKeys.settingsDeliveryService), hint = serviceHint) {
        LifeOSTextField(
            serviceHint,
            draft.service,
            { model.edit { m -> m.editingService(it) } },
            "personal-settings-delivery-service",
            accessories = FieldAccessories(clearable = true),
        )
    }

    // Способ оплаты — выбор из DeliveryDraft.payments.
    val paymentTitles = DeliveryDraft.payments.map { text(it.titleKey) }
    SectionCard(title = text(StringKeys.settingsDeliveryPayment)) {
        // paymentTitles[index] lines up with option because both come from the same
        // DeliveryDraft.payments list in the same order. A row is marked selected when
        // draft.payment equals its option.
        DeliveryDraft.payments.forEachIndexed { index, option ->
            SelectionRow(
                title = paymentTitles[index],
                selected = draft.payment == option,
                onClick = { model.edit { m -> m.copy(payment = option) } },
                testId = "personal-settings-delivery-payment-${option.testKey}",
            )
        }
    }

    LabeledField(notesLabel) {
        // Notes use the same model.edit path as the address field, with a taller range of 2..6
        // rows.
        LifeOSTextEditor(notesLabel, draft.notes, { model.edit { m -> m.editingNotes(it) } }, "personal-settings-delivery-notes", lines = 2..6)
    }
}
