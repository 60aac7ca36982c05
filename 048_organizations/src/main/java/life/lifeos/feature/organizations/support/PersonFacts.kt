package life.lifeos.feature.organizations.support

/** A person's id, display name and detail lines. */
data class PersonFacts(val id: String, val name: String, val details: List<String>)
