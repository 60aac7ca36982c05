package life.lifeos.core.artifacts

/**
 * What the app does with a confirmed [UiActionCustom] on the Site template: ask a question,
 * wait for the hosted site list, or refuse.
 */
internal sealed interface SiteTemplateStep {

    /** Ask the user, via the confirmation surface, about this site question. */
    data class Ask(val question: SiteQuestion) : SiteTemplateStep

    /** The hosted site list is still loading; ask once it settles. */
    data object AwaitSites : SiteTemplateStep

    /** Refuse: the request is malformed or the target site is not resolvable. */
    data object Refuse : SiteTemplateStep
}
