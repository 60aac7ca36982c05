package life.lifeos.core.contracts

/**
 * For any string x, of(x).raw equals x, so a value survives being read and written back.
 */
public object FaceRecognitionSubjectSerializer : OpenEnumSerializer<FaceRecognitionSubject>(
  name = "FaceRecognitionSubject",
  of = FaceRecognitionSubject.Companion::of,
  raw = FaceRecognitionSubject::raw,
)
