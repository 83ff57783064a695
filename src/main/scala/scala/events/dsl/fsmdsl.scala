/*
 * Builds finite-state-machine transitions from chained calls such as `from -> to on (e) triggers
 * (t) apply (f)`. The implicit conversion wraps a state in an Arrow, which adds a MultiTransition
 * to a shared buffer once both a target and an action are known. Reading transitions freezes the
 * builder and expands each MultiTransition into one Transition per action, and states gathers
 * their endpoints. Registering after the freeze throws, and deployment is left to implementers.
 */
package scala.events.dsl

import scala.events._
import scala.collection.mutable
import scala.collection.immutable.ListSet

// Finite State Machine DSL (Domain Specific Language)
trait FSM_DSL[S] {

  case class Transition(from: S, action: Event[Unit], to: S, triggers: List[AbstractImperativeEvent[Unit]], fun: List[() => Unit]) {
    /**
     * Lazy and built once: the user functions come first, then one closure per trigger that fires
     * that event.
     */
    lazy val onMove = fun ++ triggers.map(t => () => t.apply())
  }

  // Transition between two states on any of several action events
  class MultiTransition(val from: S, val actions: Set[Event[Unit]], val to: S) {
    var _triggers: List[AbstractImperativeEvent[Unit]] = Nil
    var _funs: List[() => Unit] = Nil

    def setTrigger(triggers: Set[AbstractImperativeEvent[Unit]]) {
      // Appends those not there yet; Arrow always passes its whole accumulated set.
      _triggers = (_triggers ++ triggers).distinct
    }

    def setApply(fun: List[() => Unit]) {
      _funs = fun
    }

    /**
     * Every resulting Transition shares the same trigger and function lists, so `a -> b on (e1,
     * e2)` yields two Transitions that differ only in action.
     */
    def toTransitions: List[Transition] = {
      if (actions.isEmpty) {
        throw new IllegalArgumentException("From " + from + " to " + to + " without action event")
      }
      actions.map(act => new Transition(from, act, to, _triggers, _funs)).toList
    }
  }

  /**
   * Kept in registration order, which becomes the order of transitions.
   */
  private val inner_transitions = new mutable.ListBuffer[MultiTransition]

  private var isFrozen = false
  def frozen = isFrozen
  def freeze() {
    isFrozen = true
  }

  /**
   * Being lazy, the first read freezes the builder, so any Arrow that registers afterwards throws
   * IllegalStateException.
   */
  lazy val transitions: List[Transition] = {
    freeze()
    inner_transitions.toList.map(_.toTransitions).flatten
  }

  /**
   * Only states that appear in some transition are included.
   */
  lazy val states: Set[S] = (transitions.map(_.from) ++ transitions.map(_.to)).toSet

  implicit def s_to_Arrow(from: S) = new Arrow(from)

  class Arrow(val from: S) {
    var _trigger = ListSet[AbstractImperativeEvent[Unit]]()
    var _trans: Option[MultiTransition] = None
    var _to: Option[S] = None
    var _action: Set[Event[Unit]] = Set()
    var _apply: List[() => Unit] = List()

    def ->(to: S) = {
      _to = Some(to)
      current_transition
      this
    }

    def on(action: Event[Unit]*) = {
      _action = _action ++ action.toSet
      // The old MultiTransition is dropped and rebuilt with the merged actions, so `a -> b on e1
      // on e2` leaves one entry holding {e1, e2}. current_transition then reapplies the collected
      // triggers and functions to it.
      _trans.foreach(inner_transitions -= _)
      _trans = None
      current_transition
      this
    }

    /**
     * Registers a MultiTransition only once both a target and at least one action exist. Later
     * calls return the one already registered, except that on replaces it with one holding every
     * action.
     */
    def current_transition = {
      _trans match {
        case s: Some[_] =>
          s
        case None =>
          _to match {
            case None =>
              None
            case Some(to) =>
              if (_action.nonEmpty) {
                if (frozen) {
                  throw new IllegalStateException("states already frozen")
                }
                val transition = new MultiTransition(from, _action, to)
                _trans = Some(transition)
                inner_transitions += transition
                setTriggers // appel des triggers précédement définis
                setApply
                _trans
              }
          }
      }
    }

    def triggers(trig: AbstractImperativeEvent[Unit]*) = {
      // These are kept until the transition is registered, then passed on whole.
      _trigger = _trigger ++ trig.toList
      setTriggers
    }

    private def setTriggers = {
      _trans match {
        case Some(t) =>
          t setTrigger _trigger
        case None =>
      }
      this
    }

    def apply(fun: (() => Unit)*) = {
      // The whole accumulated list replaces the MultiTransition's functions each time.
      _apply = _apply ++ fun.toList
      setApply
    }

    private def setApply = {
      _trans match {
        case Some(t) =>
          t setApply _apply
        case None =>
      }
      this
    }
  }

  def initialState(initialState: S)

  def deploy()

  def undeploy()

}
