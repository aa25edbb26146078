/*
 * Handles RPC requests for the channels of a central: listing, single update, creation, deletion
 * and bulk update. Each handler validates the JSON message with a reader from CentralChannel,
 * returns a 400 JSON error if that fails, and otherwise calls CentralChannelDao. Mutating handlers
 * wrap the DAO result in a small JSON object keyed by the operation name. Listing falls back to
 * the default channels for the central's type when no channels are stored.
 */
package controllers.central

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.model.central.CentralChannel
import fr.aquasys.daeau.materiel.domain.model.central.CentralChannel._
import fr.aquasys.daeau.materiel.itf.central.{CentralChannelDao, MaterielCentralDao}
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils.getJsonError

class CentralChannelController @Inject()(logUtil: LogUtil, centralChannelDao: CentralChannelDao,
                                         materielCentralDao: MaterielCentralDao) {

  def getCentralChannels(message : JsValue, headers : Map[String, Any], module : String, user: String) : String = {
    message.validate(centralChannelRead).fold(
      error => getJsonError(logUtil, error.toString(), 400),
      idCentral => {
        // Stored channels take priority; defaults are consulted only when this list is empty.
        val channels = centralChannelDao.getAll(idCentral)
        if(channels.nonEmpty)
          Json.toJson(channels).toString()
        else {
           // A missing central, or a central without a type, yields an empty JSON array instead of
           // an error.
           materielCentralDao.getCentral(idCentral) match{
             case Some(central) =>
               central.centralType match{
                 case Some(centralType) =>
                   Json.toJson(centralChannelDao.getDefaultChannels(centralType, idCentral)).toString()
                 case None =>
                   Json.toJson(List[CentralChannel]()).toString()
               }
             case None =>
               Json.toJson(List[CentralChannel]()).toString()
           }
        }
      }
    )
  }

  def updateChannel(message : JsValue, headers : Map[String, Any], module : String, user: String) : String = {
    message.validate(updateRead).fold(
      error => getJsonError(logUtil, error.toString(), 400),
      tuple => {
        // Both parsed values go straight to the DAO, and its result is returned under "update".
        Json.obj(
          "update" -> centralChannelDao.update(tuple._1, tuple._2)
        ).toString()
        }
    )
  }

  def createChannel(message : JsValue, headers : Map[String, Any], module : String, user: String) : String = {
    message.validate(updateRead).fold(
      error => getJsonError(logUtil, error.toString(), 400),
      tuple => {
          // A channel without channelId is rejected with 400 "channelId undefined" before the DAO
          // is called.
          if(tuple._1.channelId.isEmpty) {
            getJsonError(logUtil, "channelId undefined", 400)
          }
          else {
              val dbResult = centralChannelDao.create(tuple._1, tuple._2)
              // The DAO returns a pair, which is split into the "id" and "insert" fields.
              Json.obj(
                "id" -> dbResult._1,
                "insert" -> dbResult._2
              ).toString()
          }
        }
    )
  }

  def deleteChannel(message : JsValue, headers : Map[String, Any], module : String, user: String) : String = {
    message.validate(updateRead).fold(
      error => getJsonError(logUtil, error.toString(), 400),
      tuple => {
        // This check guarantees that channelId.get below is reached only when the Option is
        // defined.
        if(tuple._1.channelId.isEmpty)
          getJsonError(logUtil, "channelId undefined", 400)
        else {
          // Deletion identifies the channel by centralId and channelId instead of passing the
          // whole parsed channel.
          Json.obj(
            "delete" -> centralChannelDao.delete(tuple._1.centralId, tuple._1.channelId.get, tuple._2)
          ).toString()
        }
      }
    )
  }

  def updateAllChannel(message : JsValue, headers : Map[String, Any], module : String, user: String) : String = {
    message.validate(updateAllRead).fold(
      error => getJsonError(logUtil, error.toString(), 400),
      tuple => {
        // The three parsed values go to updateAll, and its result uses the same "update" key as a
        // single update.
        Json.obj(
          "update" -> centralChannelDao.updateAll(tuple._1, tuple._2, tuple._3)
        ).toString()
      }
    )
  }
}
