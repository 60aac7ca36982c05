package life.lifeos.feature.roomlist.create

import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.PersonChoice

/**
 * One sealed listing, never a pair of flags that can disagree.
 * [PeopleDirectory] folds a fetch outcome into it.
 */
sealed interface PeopleListing {
    /**
     * start fetches the book only while it is in this state.
     */
    data object Loading : PeopleListing
    data class Failed(val error: ApiError) : PeopleListing
    data class Ready(val people: List<PersonChoice>) : PeopleListing
}
