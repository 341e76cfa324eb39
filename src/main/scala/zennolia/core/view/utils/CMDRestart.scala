package zennolia.core.view.utils

import java.io.File
import java.io.IOException

object CMDRestart {


  val PREFIX_PROGRAM_FILE_NAME = "Zennolia "
  val SUFFIX_PROGRAM_FILE_NAME = ".exe"

  val SLEEP_BEFORE_OPEN_NEW_PROCESS_SECONDS = 5
  /**
   * ping waits about one second between echoes, so -n 6 gives roughly 5 seconds.
   */
  val SLEEP_COMMAND_NAME = "ping 127.0.0.1 -n " + (SLEEP_BEFORE_OPEN_NEW_PROCESS_SECONDS + 1)

  def restart(fullProgramName: String): Unit = {
    val currentLocation = System.getProperty("user.dir")
    val separator = System.getProperty("file.separator")

    try {

      // we wait to ensure the original process has closed.
      // this way we get the behavior of an application restart
      val command = "cmd /c " + SLEEP_COMMAND_NAME + " && cd .. && start \"new-instance\" " +
        "\"" + fullProgramName + "\" exit"

      Runtime.getRuntime().exec(
        command,
              null/*envp*/, new File(currentLocation));
    } catch {
      case e: IOException => System.err.println(s"Error on execture restard CMD commands:\n ${e.printStackTrace()}")
    }
  }

  /**
   * For example, "Pro" gives "Zennolia Pro.exe".
   */
  def getFullProgramFileName(programName: String): String = PREFIX_PROGRAM_FILE_NAME + programName + SUFFIX_PROGRAM_FILE_NAME
}
