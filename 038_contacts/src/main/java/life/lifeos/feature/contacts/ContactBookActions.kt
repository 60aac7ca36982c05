package life.lifeos.feature.contacts

// User intents from the contact book section to its holder, grouped in two contracts: [rows] act on
// one contact row, [list] act on the list itself.
class ContactBookActions(
  val rows: ContactRowActions,
  val list: ContactsListActions,
)
