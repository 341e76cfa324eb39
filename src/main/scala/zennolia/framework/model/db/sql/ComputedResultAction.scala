/*
 * Wraps a plain function as a synchronous Slick action, so a computed value can join other
 * database actions.
 */
package zennolia.framework.model.db.sql

import slick.backend.DatabaseComponent
import slick.dbio.{SynchronousDatabaseAction, NoStream, Effect}
import slick.util.DumpInfo

case class ComputedResultAction[+R](resultFunction: () => R) extends SynchronousDatabaseAction[R, NoStream, DatabaseComponent, Effect] {
    override def getDumpInfo: DumpInfo = DumpInfo(name = "computed result", mainInfo = "")

    /**
     * The context goes unused; the function runs anew each time the action runs, not when it is
     * built.
     */
    override def run(ctx: DatabaseComponent#Context): R = resultFunction()
}
