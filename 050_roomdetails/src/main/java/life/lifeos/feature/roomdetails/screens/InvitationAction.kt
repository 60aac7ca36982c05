/*
 * One invitation action: title and label string keys, a test id and the callback to run.
 */
package life.lifeos.feature.roomdetails.screens

import life.lifeos.core.strings.StringKey

internal class InvitationAction(
    val title: StringKey,
    val label: StringKey,
    val testId: String,
    val perform: () -> Unit,
)
