/*
 * Registers a handler on a Unit event that queues one ThreadStore per firing and calls the state
 * machine's tryAction. Synchronous firings run this as a reaction whose thread stays parked until
 * dequeue, in FIFO order, or undeploy releases it.
 */
package scala.events

import scala.collection.mutable.{ListBuffer,Queue}

class FSMN_EventUnitQueue[S](val ev: Event[Unit], val fsm: dsl.FSM_N[S]) {
  
  val queue : Queue[ThreadStore] = new Queue
  var deployed = false
  
  class ThreadStore(val sync: Boolean) {
    /**
     * Asynchronous entries start abandoned, so enter returns right after tryAction and the abandon
     * call in the handler changes nothing.
     */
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
          while (!abandoned) {
            this.wait(1000)
          }
        }
      }
    }
  }
  
  def dequeue: Unit = {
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
    // The handler is removed before waiters are released and the queue cleared, so firings after
    // removal add no entries.
    ev-=handler
    synchronized {
      queue.foreach(_.abandon)
      queue.clear
    }
    deployed = false
  }
}
