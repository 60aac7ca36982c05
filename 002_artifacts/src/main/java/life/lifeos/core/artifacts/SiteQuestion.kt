package life.lifeos.core.artifacts

import life.lifeos.core.contracts.PublishedSite

/**
 * SiteQuestion — when acting on the site needs a question answered first.
 */
sealed interface SiteQuestion {

    /** Publishing, with the hosting choice if one was made. */
    data class Publish(
        val choice: SiteChoice?,
    ) : SiteQuestion

    /** Withdrawing the given published site. */
    data class Withdraw(
        val site: PublishedSite,
    ) : SiteQuestion
}
