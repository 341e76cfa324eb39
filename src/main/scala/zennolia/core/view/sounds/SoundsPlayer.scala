/*
 * Loops an alarm clip while the network is reported offline after a CPE login, and stops it
 * otherwise; each of the two messages updates one flag, then both flags are checked again.
 */
package zennolia.core.view.sounds

import akka.actor.Props
import zennolia.core.actor.Actor
import zennolia.core.api.cpe.{CPELoginStateChangedWork, SetNetworkOnlineStateWork}
import zennolia.core.utils.ClipPlayer

object SoundsPlayer{
  def props(isCPEAfterLogin: Boolean): Props = Props(new SoundsPlayer(isCPEAfterLogin))

}
/**
 * The constructor flag sets the starting login state; each CPELoginStateChangedWork overwrites it.
 */
class SoundsPlayer(var m_isCPEAfterLogin: Boolean) extends Actor{

  //actor receive method
  override def receive: PartialFunction[Any, Unit] = {
    case SetNetworkOnlineStateWork(newState) => setNetworkOnlineStateWork(newState)
    case CPELoginStateChangedWork(isLogin) => cpeLoginStateChangedWork(isLogin)
  }

  val m_alarmSoundURL = getClass.getResource("/assets/media/alarmSound.wav")
  val m_clipPlayer = new ClipPlayer(m_alarmSoundURL)
  /**
   * Starts as online, so no alarm sounds until an offline state arrives.
   */
  var m_isNetworkOnline = true


  def cpeLoginStateChangedWork(isLogin: Boolean): Unit = {
    m_isCPEAfterLogin = isLogin
    stateChanged()
  }

  def setNetworkOnlineStateWork(state: Boolean): Unit = {
    m_isNetworkOnline = state
    stateChanged()
  }

  // the alarm loops while the network is offline after a CPE login
  def stateChanged(): Unit={
    if(!m_isNetworkOnline && m_isCPEAfterLogin){
      m_clipPlayer.playInLoop()
    }else{
      m_clipPlayer.stop()
    }
  }
}
