/*
 * Groups the overview state, the search and a nullable picked value for rendering the mail column.
 */
package life.lifeos.feature.mail.list

import life.lifeos.feature.mail.overview.MailOverviewState

class MailColumnView(
    val state: MailOverviewState,
    val search: MailSearch,
    val picked: String?,
)
