package scala.events
package dsl

/**
 * FSM_E: Finite State Machines with Events
 * This state machine definition is build upon basic FSM_DSL
 * and adds some state machine execution logic to it.
 */


import collection.immutable.HashMap

trait FSM_E[S] extends FSM_DSL[S] {
  lazy val enum_states = states.toVector
  /**
   * Duplicate actions collapse to one event. Its index here is the position used by eventQs and
   * every transition-table row.
   */
  lazy val events = transitions.map(t => t.action).toSet.toVector

  lazy val eventQs = events.map(ev => new FSME_EventUnitQueue(ev,this))
  lazy val eventIdxs = (0 to events.length-1).toList
  def fromState(s: S) = {
    // Rows are indexed by event position. Events with no transition from s stay None, and if two
    // transitions share a source and action, the later one wins.
    val t = transitions.filter(_.from == s).foldLeft(new HashMap[Int,Option[(Int,Transition)]]())((z,tr) => z + (events.indexOf(tr.action) -> Some((enum_states.indexOf(tr.to), tr))));
    (0 to events.size-1).map(i => t.getOrElse(i, None)).toVector
  }

  def fromStateList(s: S) = {
    transitions.filter(_.from == s).map(t => events.indexOf(t.action)).toList
  }


  lazy val transitionTable = enum_states.map(fromState(_));

  private class StateHolder(s: Int) {
    var currentState: Int = 0
    var validTransitions: Vector[Option[(Int,Transition)]] = Vector()
    moveToState(s)

    def moveToState(newState: Int) = synchronized {
      currentState = newState
      validTransitions = transitionTable(currentState)
    }

    def move(ev_idx: Int, sync: Boolean) = synchronized {
      validTransitions(ev_idx) match {
        case None => {
          false
        }
        case Some((newState,transition)) => {
          transition.onMove.foreach(_())
          moveToState(newState)
          true
        }
      }
    }
  }
  private var stateHolder: Option[StateHolder] = None

  /**
    Generate random numbers when there are multiple
    events that could trigger
  */
  private val rnd = new scala.util.Random

  /**
   * try to make an available transition to a new state
   * 
   * @return true if success, false if failure
   */
  def tryAction(sync: Boolean) = synchronized {
    // Until initialState is called there is no holder, so nothing moves.
    stateHolder match {
      case None => false
      case Some(sh) => {
        // Candidates are events that have a transition from the current state and at least one
        // queued occurrence. When several qualify, one is picked at random.
        lazy val validEventIdxs = eventIdxs.foldLeft(List[Int]()) {
          (z, i) =>
            // based on information on current state have a valid transition
            //  and some event in queue
            if (!sh.validTransitions(i).isEmpty && !eventQs(i).isEmpty) i :: z
            else z
        }
        val len = validEventIdxs.size
        if (len > 0) {
          val ev = if (len == 1) validEventIdxs.head
          else {
            validEventIdxs(rnd.nextInt(len))
          }
          // remove event from eventQueue
          eventQs(ev).dequeue
          sh.move(ev, sync)
          true
        }
        else false
      }
    }
  }


  /**
   * Let state machine running... activates queueing events
   */
  def deploy() {
    eventQs.foreach(v => v.deploy())
  }

  /**
   * Stops queueing events
   */
  def undeploy() {
    eventQs.foreach(v => v.undeploy())
  }

  /**
   * Sets the initial state and deploys the machine; fails if the states are already frozen.
   */
  def initialState(initialState: S) {
    if (frozen) throw new IllegalStateException("states already frozen");
    transitions
    transitionTable
    eventQs
    // A state missing from states gives index -1, and the holder's table lookup then throws.
    stateHolder = Some(new StateHolder(enum_states.indexOf(initialState)))
    // after initial state is set, events come to the queue
    deploy()
  }
}
