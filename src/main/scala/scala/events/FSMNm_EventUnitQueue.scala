/*
 * Couples a Unit event to an FSM_Nm: every firing records a ThreadStore in a shared queue and
 * calls tryAction. Threads of synchronous firings wait inside enter until their entry is abandoned
 * by dequeue, oldest first, or by undeploy, while asynchronous firings return at once.
 */
package scala.events

import scala.collection.mutable.{ListBuffer,Queue}

class FSMNm_EventUnitQueue[S](val ev: Event[Unit], val fsm: dsl.FSM_Nm[S]) {
  
  val queue : Queue[ThreadStore] = new Queue
  var deployed = false
  
  class ThreadStore(val sync: Boolean) {
    var abandoned : Boolean = !sync
    
    def abandon() : Unit = {
      if (!abandoned) {
        this.synchronized {
          // The flag is set under the same lock that enter waits on, so notify wakes the blocked
          // thread.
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
      // The synchronous case only appends a reaction, paired with an empty event list; enqueueing,
      // tryAction and blocking happen when that reaction runs.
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
