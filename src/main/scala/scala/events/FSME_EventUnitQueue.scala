/*
 * Hooks a handler onto a Unit event so each firing enqueues a ThreadStore and asks the state
 * machine to try an action. A synchronous firing defers this to a reaction whose thread then
 * blocks until dequeue or undeploy releases its entry, oldest first; asynchronous firings never
 * block.
 */
package scala.events

import scala.collection.mutable.{ListBuffer,Queue}

class FSME_EventUnitQueue[S](val ev: Event[Unit], val fsm: dsl.FSM_E[S]) {
  
  val queue : Queue[ThreadStore] = new Queue
  var deployed = false
  
  class ThreadStore(val sync: Boolean) {
    var abandoned : Boolean = !sync
    
    def abandon() : Unit = {
      if (!abandoned) {
        this.synchronized {
          abandoned = true
          this.notify
        }
      }
    }
    
    def enter(sync: Boolean) {
      tryAction(sync)
      if (!abandoned) {
        this.synchronized {
          // The loop re-checks the flag, so a spurious wakeup or the one-second timeout just leads
          // to another check.
          while (!abandoned) {
            this.wait(1000)
          }
        }
      }
    }
  }
  
  def dequeue: Unit = {
    // On an empty queue this throws NoSuchElementException.
    val ts = synchronized(queue.dequeue)
    ts.abandon
  }
  
  def isEmpty : Boolean = synchronized(queue.isEmpty)
    
  def tryAction(sync: Boolean) : Boolean = fsm.tryAction(sync)
    
  private val handler : (Int, Unit, Boolean, ListBuffer[(() => Unit, List[(Event[_])])]) => Unit = (id: Int, value: Unit, sync: Boolean, react : ListBuffer[(() => Unit, List[(Event[_])])]) => {
    if (!sync) {
      val ts = new ThreadStore(sync)
      ts.abandon
      synchronized(queue.enqueue(ts))
      ts.enter(sync)
    }
    else
      react += ((() => {
        val ts = new ThreadStore(sync)
        synchronized(queue.enqueue(ts))
        ts.enter(sync)
      }, Nil))
  }
    
  def deploy() = if (!deployed) {
    ev += handler
    deployed = true
  }
  
  def undeploy() = if (deployed) {
    ev-=handler
    synchronized {
      queue.foreach(_.abandon)
      queue.clear
    }
    deployed = false
  }
}
