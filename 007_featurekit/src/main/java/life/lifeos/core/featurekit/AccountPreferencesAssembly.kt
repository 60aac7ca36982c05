package life.lifeos.core.featurekit

import java.util.TimeZone

import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.KeyValueStore

/** Wires the account-preference control from the composition services. */
fun AppServices.assembleAccountPreferences(store: KeyValueStore): AccountPreferencesSync {
    val parts = AccountPreferencesParts(
        api = api,
        features = features,
        hints = HubWatchParts(
            hub = sync.hub,
            sleeper = sync.sleeper,
            logger = logger.child("account-preferences"),
            scope = mainScope,
        ),
        store = store,
        storage = accountDefaults,
    )
    // This is built before the quietZone lambda, which reads its active flag on every call.
    val preferences = AccountPreferencesSync(
        parts,
        AccountChoiceDevice(preferences = this.preferences, push = push),
    )
    // Push quiet hours follow the account zone while it applies; otherwise the
    // device zone.
    push.quietZone = {
        val device = TimeZone.getDefault().id
        if (!preferences.active.value) {
            device
        } else {
            // While active, an unset account zone still falls back to the device zone.
            accountTimeZone.zone.value?.id ?: device
        }
    }
    return preferences
}
