package life.lifeos.core.artifacts

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull

import life.lifeos.core.contracts.PublishedSite
import life.lifeos.core.contracts.UiActionCustom

/**
 * Where a confirmed [UiActionCustom] on the Site template goes: decided against the room's
 * [SitePhase] and the hosted-site list. Pure: it builds the user-facing [SiteQuestion], defers
 * while the hosted list loads, or refuses.
 */
internal object SiteTemplateSteps {

    /**
     * `Site.publish` confirmed: require a non-negative numeric `expectedRevision`, then resolve the
     * target site against the hosted list. The site id rides in on the action params and is only
     * accepted when it names a listed site with a usable URL.
     */
    fun publish(action: UiActionCustom, load: RoomSitesLoad?): SiteTemplateStep {
        // The revision must be a JSON number, not a quoted one, that is a whole Long of zero or
        // more: "3", 3.5 and -1 are all refused. It is checked before the site id, so even a
        // site-less question needs a valid revision.
        val expectedRevision =
            (action.params?.get("expectedRevision") as? JsonPrimitive)
                ?.takeUnless { it.isString }
                ?.longOrNull
                ?.takeIf { it >= 0 }
                ?: return SiteTemplateStep.Refuse
        val siteId = siteId(action)

        // A missing or non-string siteId needs no hosted list, so this path never waits or refuses
        // over loading.
        if (siteId == null) {
            // No site supplied: ask without a chosen site.
            return SiteTemplateStep.Ask(SiteQuestion.Publish(SiteChoice(site = null, expectedRevision)))
        }

        when (load) {
            // No load yet counts as still loading.
            null, RoomSitesLoad.Loading -> return SiteTemplateStep.AwaitSites
            is RoomSitesLoad.Failed -> return SiteTemplateStep.Refuse
            is RoomSitesLoad.Ready -> {
                // A listed site whose URL SiteLink cannot parse is treated as absent; with
                // duplicate ids the first usable one wins.
                val site = load.snapshot.sites.firstOrNull { it.id == siteId && SiteLink.of(it.url) != null }
                return if (site == null) {
                    SiteTemplateStep.Refuse
                } else {
                    SiteTemplateStep.Ask(SiteQuestion.Publish(SiteChoice(site, expectedRevision)))
                }
            }
        }
    }

    /**
     * `Site.withdraw` confirmed: withdraw exactly the advertised release. The phase must be
     * [SitePhase.Published] with a site of that id; otherwise the question is refused.
     */
    fun withdraw(action: UiActionCustom, phase: SitePhase?): SiteTemplateStep {
        val advertised = (phase as? SitePhase.Published)
            ?.site
            ?.takeIf { it.id == siteId(action) }
            ?: return SiteTemplateStep.Refuse
        return SiteTemplateStep.Ask(SiteQuestion.Withdraw(advertised))
    }

    /**
     * A numeric siteId such as 42 is ignored, as if none were given.
     */
    private fun siteId(action: UiActionCustom): String? =
        (action.params?.get("siteId") as? JsonPrimitive)?.takeIf { it.isString }?.content
}
