package life.lifeos.feature.contacts

import life.lifeos.core.featurekit.people.FaceRecognitionSwitch

// The lifted contact's dialog intents: [rename] edits the nickname, [talk] opens the DM, [remove]
// marks the contact removed, [close] clears the lifted note. [face] is the person's recognition
// switch, or null.
class ContactDialogActions(
  val rename: (String) -> Unit,
  val talk: () -> Unit,
  val remove: () -> Unit,
  val close: () -> Unit,
  val face: FaceRecognitionSwitch? = null,
)
