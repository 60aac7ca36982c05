package life.lifeos.feature.roomlist.create

import life.lifeos.core.sync.PersonChoice

/** A titled, named group of people. */
private class PeopleSection(val title: String, val name: String, val people: List<PersonChoice>)
