/*
 * Classifies a message as not a site lead, a lead whose fields may each be null, or fallback text
 * that may also be null.
 */
package life.lifeos.feature.conversation.message

import java.time.Instant

internal sealed interface SiteLeadContent {
    data object NotLead : SiteLeadContent

    data class Lead(
        val name: String?,
        val phone: SiteLeadPhone?,
        val product: String?,
        val comment: String?,
        val site: SiteLeadSite?,
        val receivedAt: Instant?,
    ) : SiteLeadContent

    data class Fallback(val text: String?) : SiteLeadContent
}
