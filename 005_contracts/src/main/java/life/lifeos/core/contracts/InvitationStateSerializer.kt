/*
 * Converts InvitationState using its raw string, with InvitationState.of mapping unmatched strings
 * to Unknown.
 */
package life.lifeos.core.contracts

object InvitationStateSerializer :
    OpenEnumSerializer<InvitationState>("InvitationState", InvitationState.Companion::of, { it.raw })
