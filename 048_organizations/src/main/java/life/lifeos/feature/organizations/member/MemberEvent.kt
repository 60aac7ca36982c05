package life.lifeos.feature.organizations.member

/**
 * The event names logged for the success and failure outcomes of one member change.
 */
internal class MemberEvent(val done: String, val failed: String)
