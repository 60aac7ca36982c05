/*
 * Exposes the session store's viewer tenant id, possibly null, as a suspending supplier.
 */
package life.lifeos.feature.settings.hermes

import life.lifeos.core.session.SessionStore

internal class ViewerTenantIdSource(private val store: SessionStore) {
    suspend operator fun invoke(): String? = store.viewerTenantId()
}
