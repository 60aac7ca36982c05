package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/** Inventar-Seite mit Folge-Cursor. */
@Serializable
public data class MediaProviderIncidentPage(
    val incidents: List<MediaProviderIncident>,
    @EncodeDefault
    val nextCursor: String? = null,
    val platformWide: Boolean,
)
