/*
 * Runs a state machine over declared states and transitions, driven by queued events. It builds
 * two tables lazily and caches them in a Structs holder until unFreeze drops them: one maps each
 * state to its transitions keyed by event, the other holds one queue per distinct event.
 * initialState builds both tables, places a StateHolder at the given state and deploys the queues.
 * Each tryAction call then picks an enabled event with a pending item, dequeues it and moves the
 * holder. undeploy undeploys the queues and halts any async executor.
 */
package scala.events.dsl

import scala.collection.immutable._

import scala.events._

trait FSM_Nm[S] extends FSM_DSLm[S] {

  class Structs {
    var _transitionTable : HashMap[S, HashMap[Event[Unit], Transition]] = null
    var _eventQueueTable : HashMap[Event[Unit], FSMNm_EventUnitQueue[S]] = null

    def has_transitionTable : Boolean = (_transitionTable != null)
    def has_eventQueueTable : Boolean = (_eventQueueTable != null)
  }

  /**
   * Dropping the cached tables forces a rebuild from the edited transitions. The old queues are
   * undeployed first, since nothing reaches them once the tables are dropped.
   */
  override def unFreeze() : Unit = {
    if (hlp.has_eventQueueTable) undeploy()
    hlp = new Structs()
    super.unFreeze()
  }

  private var hlp : Structs = new Structs

  def transitionTable = {
    if(!hlp.has_transitionTable) {
      // A state with no outgoing transitions still gets an empty inner map, so lookups for any
      // declared state succeed. If two transitions from one state share an action, the later one
      // wins because + overwrites the key.
      hlp._transitionTable = states.foldLeft(HashMap[S, HashMap[Event[Unit], Transition]]())((z, state) => z + ((state, transitions.filter(_.from == state).foldLeft(HashMap[Event[Unit], Transition]())((z, trans) => z + (trans.action -> trans)))))
    }
    hlp._transitionTable
  }

  def eventQueueTable = {
    if(!hlp.has_eventQueueTable) {
      // toSet removes duplicate actions, so transitions that share an event also share one queue.
      hlp._eventQueueTable = transitions.map(_.action).toSet.toList.foldLeft(HashMap[Event[Unit], FSMNm_EventUnitQueue[S]]())((z, t) => z + (t -> new FSMNm_EventUnitQueue[S](t, this)))
    }
    hlp._eventQueueTable
  }

  private class StateHolder(s:S) {
    var currentState : S = s
    var validActions: Set[Event[Unit]] = Set()
    var asyncExec : Option[AsyncProvider] = None
    
    // Runs during construction, so validActions is filled before first use. An initial state
    // missing from states makes this lookup throw NoSuchElementException.
    moveToState(s)
    
    def moveToState(newState:S) = this.synchronized {
      currentState = newState
      validActions = transitionTable(currentState).keys.toSet
    }
    
    def move(ev:Event[Unit], sync:Boolean) : Boolean = this.synchronized {
      // An event not enabled in the current state leaves the state unchanged and returns false.
      if (validActions.contains(ev)) {
        val transition =  transitionTable(currentState)(ev)
        val actions = transition.onMove
        if (!actions.isEmpty) {
          val execActions = () => actions.foreach(_())
          if (sync) {
            execActions()
          } 
          else {
            (asyncExec match {
              case Some(v) => v
              // The provider is created on the first async move and reused afterwards. After halt
              // clears it, the next async move creates a new one.
              case None => val p = AsyncProvider.create; asyncExec = Some(p); p
            })(execActions)
          }
        }
        // In async mode the state changes before the scheduled actions have necessarily run.
        moveToState(transition.to)
        true
      }
      else false
    }

    def halt = {
      asyncExec match {
        case Some(x) => x.haltAsync; asyncExec = None
        case _ => ()
      }
    }
  }

  private var stateHolder : Option[StateHolder] = None

  private val rnd = new scala.util.Random()

  def tryAction(sync:Boolean) : Boolean = this.synchronized {
    stateHolder match {
      case None => false
      case Some(sh) =>
        // Every valid action comes from some transition, so it always has a queue.
        val validEvents = sh.validActions.filter(ev => !eventQueueTable(ev).isEmpty).toList
        val len = validEvents.size
        if (len > 0) {
          // pick one of the enabled events at random
          val ev = validEvents.apply(rnd.nextInt(len))
          eventQueueTable(ev).dequeue
          sh.move(ev, sync)
          true
        }
        else false
    } 
  }

  override def initialState(initialState: S) {
    if (frozen) throw new IllegalStateException("states already frozen")
    // evaluated for its side effects
    transitions
    transitionTable
    eventQueueTable
    // The holder reads transitionTable in its constructor, so it must be created after the tables.
    stateHolder = Some(new StateHolder(initialState))
    deploy()
  }

  override def deploy() = {
    eventQueueTable.values.foreach(_.deploy())
  }

  override def undeploy() = {
    eventQueueTable.values.foreach(_.undeploy())
    stateHolder match {
      case Some(sh) => sh.halt
      case _ => ()
    }
  }
}
