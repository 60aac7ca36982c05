package life.lifeos.feature.roomlist

import kotlinx.coroutines.flow.FlowCollector

// Shows the face consent sheet for each incoming consent id.
internal class FaceConsentCollector(private val model: RoomListModel) : FlowCollector<String> {
    override suspend fun emit(consentId: String) {
        // Goes through showFaceConsent, so the query is cleared for every id.
        model.showFaceConsent(consentId)
    }
}
