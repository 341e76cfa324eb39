/*
 * Checks a per-user, single-instance lock across processes. A child JVM with the same user.home
 * takes the lock for one app name and prints what it found. The test process then checks that name
 * and another while the child lives, and checks again after the child is killed.
 */
package zennolia.core.lock

import java.io.{BufferedReader, InputStreamReader}
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

/**
  * Holds the lock of the app named by its argument until it is stopped.
  */
object HoldLock {
  def main(args: Array[String]): Unit = {
    // "locked" means this process got the lock (isAppActive was false), and the test reads it as
    // the child's ready signal; the sleep keeps the lock held until the process is destroyed.
    println(if (new JustOneLock(args(0)).isAppActive()) "active" else "locked")
    Thread.sleep(60000)
  }
}

class JustOneLockTest {

  @Test def oneInstancePerUser(): Unit = {
    val home = Files.createTempDirectory("home").toString
    // The same temporary home is set here and passed to the child with -Duser.home, so both
    // processes look for the lock under one directory.
    System.setProperty("user.home", home)
    val javaCommand = new java.io.File(System.getProperty("java.home"), "bin/java").getPath
    val first = new ProcessBuilder(javaCommand, s"-Duser.home=$home", "-cp", System.getProperty("java.class.path"),
      "zennolia.core.lock.HoldLock", "zennolia-test-app").start()
    try {
      assertEquals("locked", new BufferedReader(new InputStreamReader(first.getInputStream)).readLine())
      assertTrue(new JustOneLock("zennolia-test-app").isAppActive())
      assertFalse(new JustOneLock("another-app").isAppActive())
    } finally {
      first.destroy()
      first.waitFor()
    }
    // The check runs only after waitFor has seen the child exit, so the lock it held must be gone
    // by then.
    assertFalse(new JustOneLock("zennolia-test-app").isAppActive())
  }
}
