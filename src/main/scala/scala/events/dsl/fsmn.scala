/*
 * Runs a finite-state machine whose transitions fire on queued occurrences of unit events.
 * initialState builds a per-state table of outgoing transitions keyed by event and one queue per
 * event, then sets the current state and deploys the queues. Each tryAction picks a random event
 * that is allowed now and has a queued occurrence, dequeues it and moves. A move runs the
 * transition's onMove actions inline or through a lazily created AsyncProvider, which undeploy
 * halts.
 */
package scala.events
package dsl

import scala.collection.immutable.{HashMap, Set}

trait FSM_N[S] extends FSM_DSL[S] {

  /**
   * If two transitions from one state share an event, the later one replaces the earlier; a state
   * without transitions gets an empty map.
   */
  lazy val transitionTable: HashMap[S, HashMap[Event[Unit],Transition]] =
    states.foldLeft(HashMap.empty[S, HashMap[Event[Unit], Transition]]) {
      (z, s) =>
      z + ((s, transitions.filter(tt => tt.from == s)
        .foldLeft(HashMap.empty[Event[Unit], Transition]) {
        (z2, t) => z2 + (t.action -> t)
      }))
    }

  lazy val eventQueueTable: HashMap[Event[Unit], FSMN_EventUnitQueue[S]] = {
    // toSet gives an event used by several transitions a single queue.
    transitions.map(_.action).toSet.toList
      .foldLeft(HashMap.empty[Event[Unit], FSMN_EventUnitQueue[S]]){
      (z, t) => z + ( t -> new FSMN_EventUnitQueue(t, this))
    }
  }

  private class StateHolder(s: S) {

    var currentState: S = s
    var validActions: Set[Event[Unit]] = Set.empty[Event[Unit]]
    var asyncExec: Option[AsyncProvider] = None

    moveToState(s)

    def moveToState(newState: S): Unit = {
      synchronized {
        currentState = newState
        // A state absent from states makes this lookup throw NoSuchElementException.
        validActions = transitionTable(currentState).keys.toSet
      }
    }

    def move(ev: Event[Unit], sync: Boolean): Boolean = {
      synchronized {
        if (validActions.contains(ev)) {

          val transition = transitionTable(currentState)(ev)
          val actions = transition.onMove
          if (!actions.isEmpty) {
            val execActions: () => Unit =
              () => for (f <- actions) {
                f()
              }

            if (sync) {
              execActions()
            } else {
              // Created on the first asynchronous move and reused until halt clears it.
              val provider: AsyncProvider =
                asyncExec match {
                  case Some(p) => p
                  case _ => {
                    asyncExec = Some(AsyncProvider.create())
                    asyncExec.get
                  }
                }
              provider(execActions)
            }
          }

          // The state changes once actions are run or handed off, so asynchronous actions may
          // still run after it.
          moveToState(transition.to)

          true
        } else
          false
      }
    }
    def halt: Unit = {
      asyncExec match {
        case Some(x) => {
          x.haltAsync()
          asyncExec = None
        }
        case _ =>
      }
    }
  }

  private var stateHolder: Option[StateHolder] = None

  def tryAction(sync: Boolean): Boolean = {
    synchronized {
      stateHolder match {
        case Some(sh) => {

          // events allowed from the current state that have something queued
          val validEvents: List[Event[Unit]] =
            sh.validActions.
            filter(ev => !eventQueueTable(ev).isEmpty).
            toList

          val len: Int = validEvents.size

          // With three ready events, nextInt(3) picks index 0, 1 or 2.
          if (len > 0) {

            // pick one of the ready events at random
            val ev: Event[Unit] = validEvents( rnd.nextInt(len) )

            // Dequeues before the move, so an action that raises an event on this machine
            // cannot take this occurrence a second time.
            eventQueueTable(ev).dequeue
            sh.move(ev, sync)

            true
          } else false
        }

        case _ => false
      }
    }
  }

  def initialState(initialState: S): Unit = {
    if (frozen) throw new IllegalStateException("states already frozen")
    // Forces the lazy tables before StateHolder looks up the initial state.
    transitions
    transitionTable
    eventQueueTable

    stateHolder = Some(new StateHolder(initialState))

    deploy()
  }

  def deploy(): Unit = {
    for (eq <- eventQueueTable.values) {
      eq.deploy()
    }
  }

  def undeploy(): Unit = {
    for (eq <- eventQueueTable.values) {
      eq.undeploy()
    }

    // Clearing the provider means a later asynchronous move creates a new one.
    stateHolder match {
      case Some(sh) => sh.halt
      case _ =>
    }
  }
  private val rnd = new scala.util.Random()

}
