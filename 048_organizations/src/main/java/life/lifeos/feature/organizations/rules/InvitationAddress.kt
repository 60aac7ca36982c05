/*
 * Trims an invitation address, returning null if empty or longer than 320 characters.
 */
package life.lifeos.feature.organizations.rules

object InvitationAddress {
    const val MAXIMUM_LENGTH = 320

    fun normalized(raw: String): String? =
        raw.trim().takeIf { it.isNotEmpty() && it.length <= MAXIMUM_LENGTH }
}
