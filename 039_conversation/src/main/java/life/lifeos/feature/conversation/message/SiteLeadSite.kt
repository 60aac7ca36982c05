package life.lifeos.feature.conversation.message

import life.lifeos.core.webisland.ExternalLink

// shown is host + path of the lead's site, without query, fragment or direction controls.
data class SiteLeadSite(val shown: String, val link: ExternalLink?)
