package life.lifeos.feature.organizations.member

/**
 * Private to this file, so this done/failed pair is usable only here.
 */
private class MemberEvent(val done: String, val failed: String)
