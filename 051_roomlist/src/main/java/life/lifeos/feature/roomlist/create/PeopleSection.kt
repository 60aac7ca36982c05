package life.lifeos.feature.roomlist.create

import life.lifeos.core.strings.StringKey
import life.lifeos.core.sync.PersonChoice

/** A titled, named group of people. */
internal class PeopleSection(val title: StringKey, val name: String, val people: List<PersonChoice>)
