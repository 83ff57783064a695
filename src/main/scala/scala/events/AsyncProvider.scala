package scala.events

import java.util.concurrent.{Executors, ThreadFactory}

/** Runs the functions handed to it later, one at a time on its own thread, in the order given. */
class AsyncProvider {
  private val executor = Executors.newSingleThreadExecutor(new ThreadFactory {
    def newThread(r: Runnable) = {
      val t = new Thread(r, "AsyncProvider")
      t.setDaemon(true)
      t
    }
  })

  def apply(f: () => Unit) { executor.execute(new Runnable { def run() { f() } }) }

  /** Runs what was already handed in, then stops the thread. */
  def haltAsync() { executor.shutdown() }
}

object AsyncProvider {
  def create() = new AsyncProvider
}
