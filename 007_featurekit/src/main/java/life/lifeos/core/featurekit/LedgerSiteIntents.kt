/*
 * Adapts IntentLedger to SiteIntents by forwarding each key and settle call with every intent
 * placed under the fixed site.publish scope.
 */
package life.lifeos.core.featurekit

import life.lifeos.core.artifacts.SiteIntents

internal class LedgerSiteIntents(private val ledger: IntentLedger) : SiteIntents {
    private companion object {
        // The scope the site work ledger lives under.
        const val SCOPE = "site.publish"
    }

    override fun key(intent: String): String = ledger.key(SCOPE, intent)
    override fun settle(intent: String) = ledger.settle(SCOPE, intent)
}
