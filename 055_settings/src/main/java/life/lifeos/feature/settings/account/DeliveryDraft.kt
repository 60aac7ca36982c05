/*
 * Keeps an editable copy of a delivery profile's address, service, notes and payment, and turns it
 * into an update request. of seeds the draft from a saved profile, and the editing methods clip
 * input to the length limits. changed compares the trimmed fields with that profile. update builds
 * the request with the saved revision and a place list chosen by placing.
 */
package life.lifeos.feature.settings.account

import life.lifeos.core.contracts.DeliveryPayment
import life.lifeos.core.contracts.DeliveryPlace
import life.lifeos.core.contracts.DeliveryProfile
import life.lifeos.core.contracts.UpdateDeliveryProfile

data class DeliveryDraft(
    val address: String = "",
    val service: String = "",
    val notes: String = "",
    val payment: DeliveryPayment? = null,
) {
    /**
     * take keeps only the first ADDRESS_LIMIT characters, so a 350-character paste is stored as
     * 300.
     */
    fun editingAddress(value: String): DeliveryDraft = copy(address = value.take(ADDRESS_LIMIT))

    fun editingService(value: String): DeliveryDraft = copy(service = value.take(SERVICE_LIMIT))

    fun editingNotes(value: String): DeliveryDraft = copy(notes = value.take(NOTES_LIMIT))

    /**
     * Blank fields compare as null, so a draft address made only of spaces, checked against a
     * saved null address, is not a change.
     */
    fun changed(saved: DeliveryProfile): Boolean =
        address.optional() != saved.address ||
            service.optional() != saved.service ||
            notes.optional() != saved.notes ||
            payment != saved.payment

    /**
     * newPlace is called only when the profile has no selected place and no saved place matches
     * the address.
     */
    fun update(saved: DeliveryProfile, newPlace: (String) -> DeliveryPlace): UpdateDeliveryProfile {
        val selectedAddress = address.optional()
        val (places, selectedPlaceId) = placing(saved, selectedAddress, newPlace)
        return UpdateDeliveryProfile(
            address = selectedAddress,
            expectedRevision = saved.revision,
            notes = notes.optional(),
            payment = payment,
            places = places,
            selectedPlaceId = selectedPlaceId,
            service = service.optional(),
        )
    }

    // Rewrites the selected place's address, else reuses a place with the same address, else appends a new one.
    private fun placing(
        saved: DeliveryProfile,
        address: String?,
        newPlace: (String) -> DeliveryPlace,
    ): Pair<List<DeliveryPlace>, String?> {
        // A blank address keeps the saved places and sends no selected place.
        if (address == null) return saved.places to null

        val selected = saved.places.firstOrNull { it.id == saved.selectedPlaceId }
        if (selected != null) {
            val edited = saved.places.map {
                if (it.id == selected.id) it.copy(address = address) else it
            }
            return edited to selected.id
        }

        // The lookup compares with CRLF turned into LF, while newPlace receives the trimmed
        // address as typed.
        val normalized = address.replace("\r\n", "\n")
        saved.places.firstOrNull { it.address == normalized }?.let { return saved.places to it.id }

        val created = newPlace(address)
        return saved.places + created to created.id
    }

    companion object {
        const val ADDRESS_LIMIT = 300
        const val SERVICE_LIMIT = 80
        const val NOTES_LIMIT = 500
        const val CHANGED_CODE = "delivery_profile_changed"
        val payments: List<DeliveryPayment?> = listOf(
            null,
            DeliveryPayment.CardOnline,
            DeliveryPayment.CardCourier,
            DeliveryPayment.Cash,
        )

        fun of(profile: DeliveryProfile): DeliveryDraft = DeliveryDraft(
            address = profile.address.orEmpty(),
            service = profile.service.orEmpty(),
            notes = profile.notes.orEmpty(),
            payment = profile.payment,
        )

        /**
         * Trims, then maps an empty result to null: " a " gives "a", and "   " gives null.
         */
        private fun String.optional(): String? = trim().ifEmpty { null }
    }
}
