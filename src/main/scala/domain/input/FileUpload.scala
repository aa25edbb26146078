package domain.input

/** A file to write: its name and its content, Base64 after a comma ("data:image/png;base64,...") */
case class FileUpload(name: String, content: String)
