package scala.events

import scala.collection.mutable.ListBuffer

/** An event that the program fires itself. */
trait AbstractImperativeEvent[T] extends EventNode[T] {
  def apply(v: T): Unit

  /** Propagates one occurrence on this thread, then runs the reactions it collected, in order. */
  def triggerEvent(v: T, sync: Boolean) {
    val reacts = new ListBuffer[(() => Unit, Trace)]
    reactions(EventNode.nextId, v, sync, reacts)
    reacts foreach { _._1() }
  }

  protected def deploy() {}
  protected def undeploy() {}
}

/** Fires synchronously, on the caller's thread. */
class ImperativeEvent[T] extends AbstractImperativeEvent[T] {
  def apply(v: T) { triggerEvent(v, true) }
}

/** Fires asynchronously, on the thread of its own AsyncProvider, in firing order. */
class ImperativeAsyncEvent[T] extends AbstractImperativeEvent[T] {
  private var provider: Option[AsyncProvider] = None

  def apply(v: T) {
    synchronized {
      val p = provider.getOrElse(AsyncProvider.create())
      provider = Some(p)
      p(() => triggerEvent(v, false))
    }
  }

  /** Stops the provider; a later apply starts a new one. */
  def haltAsync() {
    synchronized {
      provider.foreach(_.haltAsync())
      provider = None
    }
  }
}
