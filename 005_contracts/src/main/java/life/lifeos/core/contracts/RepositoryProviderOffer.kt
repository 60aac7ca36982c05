package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The offer for one provider. `reasonCode` is optional and always encoded, even when null.
 */
@Serializable
public data class RepositoryProviderOffer(
    @SerialName("methods")
    val methods: List<RepositoryProviderOfferMethodsItem>,
    @SerialName("provider")
    val provider: RepositoryProvider,
    @SerialName("purposes")
    val purposes: List<RepositoryPurpose>,
    @SerialName("reasonCode")
    @EncodeDefault
    val reasonCode: String? = null,
    @SerialName("state")
    val state: RepositoryProviderOfferState,
)
