/*
 * Converts face subjects to and from raw wire strings, so self decodes to Oneself.
 */
package life.lifeos.core.contracts

public object FaceRecognitionSubjectSerializer : OpenEnumSerializer<FaceRecognitionSubject>(
  serialName = "FaceRecognitionSubject",
  decode = FaceRecognitionSubject.Companion::of,
  rawOf = FaceRecognitionSubject::raw,
)
