/*
 * Separates not signed out from a confirmed or unverified sign-out.
 */
package life.lifeos.core.session

enum class SignedOutState { NotSignedOut, Confirmed, Unverified }
