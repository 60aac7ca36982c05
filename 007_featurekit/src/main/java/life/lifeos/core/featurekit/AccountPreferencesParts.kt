package life.lifeos.core.featurekit

import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ServerFeatures
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.KeyValueStore

/** The collaborators the account-preference synchroniser needs. */
class AccountPreferencesParts(
    val api: ApiClient,
    val features: ServerFeatures,
    val hints: HubWatchParts,
    val store: KeyValueStore,
    val storage: AccountDefaults,
)
