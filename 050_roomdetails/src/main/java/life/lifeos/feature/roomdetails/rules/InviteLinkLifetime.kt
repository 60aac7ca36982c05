/*
 * Invite-link lifetime options; a null duration means the request carries no expiry.
 */
package life.lifeos.feature.roomdetails.rules

import java.time.Duration

enum class InviteLinkLifetime(val lifetime: Duration?) {
    Hour(Duration.ofHours(1)),
    Day(Duration.ofDays(1)),
    Week(null),
}
