/*
 * Ties one organization id to the shared environment so that each success or failure report
 * carries that id under "organizationId"; the api and reporter are read from the environment on
 * every access.
 */
package life.lifeos.feature.organizations.organization

import life.lifeos.core.network.ApiError
import life.lifeos.feature.organizations.api.OrganizationsApi
import life.lifeos.feature.organizations.support.AdministrationReporter
import life.lifeos.feature.organizations.support.OrganizationsEnvironment

/** Binds an organization id to the environment, tagging every report with that id. */
class OrganizationScope(
    val organizationId: String,
    val environment: OrganizationsEnvironment,
) {
    val api: OrganizationsApi get() = environment.organizations
    val reporter: AdministrationReporter get() = environment.reporter

    /**
     * Returns the error that the reporter hands back, so callers can pass it on.
     */
    fun failed(event: String, failure: ApiError): ApiError =
        reporter.failed(event, failure, mapOf("organizationId" to organizationId))

    fun done(event: String) {
        reporter.done(event, mapOf("organizationId" to organizationId))
    }

    /**
     * Always reports the failure first, then yields null for a cancellation and otherwise the
     * reporter's message for it.
     */
    fun message(event: String, failure: ApiError): String? =
        failed(event, failure).takeUnless { it.isCancellation }?.let(reporter::message)
}
