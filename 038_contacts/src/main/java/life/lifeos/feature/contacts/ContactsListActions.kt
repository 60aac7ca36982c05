package life.lifeos.feature.contacts

/** Callbacks for the contacts list; retrying suggestions reloads by default. */
class ContactsListActions(
    val add: (String) -> Unit,
    val retrySearch: () -> Unit,
    val reload: () -> Unit,
    val retrySuggestions: () -> Unit = reload,
)
