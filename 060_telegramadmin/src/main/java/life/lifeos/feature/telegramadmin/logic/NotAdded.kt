/*
 * Plain value holder pairing a title and code with the invitesInstead flag.
 */
package life.lifeos.feature.telegramadmin.logic

data class NotAdded(
    val title: String,
    val code: String,
    val invitesInstead: Boolean,
)
