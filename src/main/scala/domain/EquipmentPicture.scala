package domain

/** A picture of an equipment: the part of the file name that locates it in the pictures folder */
case class EquipmentPicture(id: Int, equipmentId: Int, location: String, comment: Option[String])
