/*
 * Pairs a lead's displayed phone text with an optional dialing number.
 */
package life.lifeos.feature.conversation.message

/**
 * dialNumber is null unless phoneNormalized is 3 to 20 digits, optionally after a plus.
 */
data class SiteLeadPhone(val shown: String, val dialNumber: String?)
