/*
 * A mixin that lets a finite-state machine declare its transitions with an arrow DSL. Any state
 * converts implicitly to an Arrow, and `from -> to on events` registers a MultiTransition once
 * both a target and at least one action are known. The MultiTransition expands into one Transition
 * per action event, stored in a shared mutable buffer. Reading `transitions` freezes the machine,
 * after which building a new transition through the DSL throws. Eraser takes the same chain but
 * deletes matching transitions, and the mixing class supplies initialState, deploy and undeploy.
 */
package scala.events.dsl

import scala.events.AbstractImperativeEvent
import scala.events.Event
import scala.collection.immutable.ListSet

/**
 * Модуль для удобного задания конечного автомата
 * <br>
 * Подмешивая его в конечный автомат, можно использовать
 * DSL для задания переходов:
 * @example
 * {{{
 *   initialState(Wash)
 *   Wash -> Clean on meltPowder
 *   Clean -> Wash on missPowder
 * }}}
 */
trait FSM_DSLm[S] {
  private val inner_transitions = scala.collection.mutable.ListBuffer[Transition]()
  /**
   * Triggers and callbacks are carried along but ignored by equality, so two transitions with the
   * same source, action and target count as the same.
   */
  case class Transition(from: S, action: Event[Unit], to: S, triggers: List[AbstractImperativeEvent[Unit]], fun: List[() => Unit]) {
    /**
     * Runs callbacks first, then fires triggers; with fun = [f] and triggers = [t] the list is [f,
     * () => t()]. Built once, on first access.
     */
    lazy val onMove = fun ++ triggers.map(t => () => t.apply())
    override def equals(oth: Any) = oth match {
      case t: Transition => from == t.from && action == t.action && to == t.to
      case _ => false
    }
  }
  private var isFrozen = false
  def frozen = isFrozen
  def freeze(): Unit = isFrozen = true
  def unFreeze(): Unit = { _states = Set(); isFrozen = false }
  /**
   * The first read freezes the machine, so later DSL arrows that would create a new
   * MultiTransition throw IllegalStateException.
   */
  def transitions: List[Transition] = {
    if (!frozen) freeze()
    inner_transitions.toList
  }

  def addTransition(mt: MultiTransition) {
    mt.toTransitions.foreach(trans => {
      // Any stored transition equal by source, action and target is dropped, then the new one is
      // appended. Re-declaring an arrow replaces its triggers and callbacks and moves it to the
      // end.
      inner_transitions.filter(it => it == trans).foreach {
        case old => inner_transitions -= old
      }
      inner_transitions += trans
    })
  }
  
  class MultiTransition(val from: S, val actions: Set[Event[Unit]], val to: S) {
    var _triggers = Set[AbstractImperativeEvent[Unit]]()
    var _funs = Set[() => Unit]()
    def setTrigger(triggers: Set[AbstractImperativeEvent[Unit]]) {
      _triggers = triggers
    }
    def setApply(fun: Set[() => Unit]) {
      _funs = fun
    }
    def toTransitions: List[Transition] = {
      // An arrow with no action event cannot be expanded.
      if (actions.isEmpty) throw new IllegalArgumentException(s"From ${from} to ${to} without action event")
      // Actions {a, b} yield two Transitions sharing the same trigger and callback lists.
      actions.map(act => Transition(from, act, to, _triggers.toList, _funs.toList)).toList
    }
    override def toString = s"MultiTransition(${from} -> ${to} on (${actions}) triggers(${_triggers}) apply(${_funs}))"
  }

  def delTransition(mt: MultiTransition) {
    mt.toTransitions.foreach(trans => {
      // Matching uses Transition equality, so triggers and callbacks given to the eraser do not
      // affect what is removed.
      if (inner_transitions.contains(trans)) inner_transitions -= trans
    })
  }
  
  var _states = Set[S]()
  def states = {
    // Rebuilt on every call until the machine is frozen, and while empty.
    if (_states.isEmpty || !frozen) {
      // Collects every source and target state; duplicates collapse in the set.
      _states = inner_transitions.map(_.from).++(inner_transitions.map(_.to)).toSet
    }
    _states
  }
  
  implicit def s_to_Arrow(from: S) = new Arrow(from)
  class Arrow(val from: S) {
    var _trigger = Set[AbstractImperativeEvent[Unit]]()
    var _trans: Option[MultiTransition] = None
    var _to: Option[S] = None
    var _action = Set[Event[Unit]]()
    var _apply = Set[() => Unit]()
    def -> (to: S): Arrow = {
      _to = Some(to)
      this
    }
    /**
     * Actions accumulate across calls. Clearing _trans makes current_transition build a fresh
     * MultiTransition holding all of them; addTransition replaces the entries already stored for
     * the earlier actions.
     */
    def on(action: Event[Unit]*): Arrow = {
      _action = _action.++(action.toSet)
      _trans = None
      current_transition
      this
    }
    /**
     * Each call to on, triggers and apply ends here. The first call with both a target and an
     * action creates and registers the MultiTransition, and later calls re-register it with the
     * current triggers and callbacks; on drops it first, so a new one holds every action. Nothing
     * happens while either is missing.
     */
    def current_transition = _trans match {
      case Some(tran) =>
        setTriggers
        setApply
        addTransition(tran)
        _trans
      case None => _to match {
        case None => None
        case Some(to) =>
          if (!_action.isEmpty) {
            if (frozen) throw new IllegalStateException("states already frozen")
            val transition = new MultiTransition(from, _action, to)
            _trans = Some(transition)
            setTriggers
            setApply
            addTransition(transition)
            _trans
          }
      }
    }
    /**
     * Replaces the trigger set rather than adding to it, unlike Eraser.triggers.
     */
    def triggers(trig: AbstractImperativeEvent[Unit]*): Arrow = {
      _trigger = trig.toSet
      current_transition
      this
    }
    private def setTriggers: Arrow = {
      // An empty trigger set leaves the MultiTransition's earlier triggers in place.
      if (!_trigger.isEmpty) _trans match {
        case Some(t) => t setTrigger _trigger
        case None => 
      }
      this
    }
    def apply(fun: (() => Unit)*): Arrow = {
      _apply = fun.toSet
      current_transition
      this
    }
    private def setApply: Arrow = {
      if (!_apply.isEmpty) _trans match {
        case Some(t) => t setApply _apply
        case None => 
      }
      this
    }
  }

  // Same DSL as Arrow, but removes the described transitions
  def remove(from: S) = new Eraser(from)
  class Eraser(val from: S) {
    /**
     * Unlike Arrow, triggers and callbacks accumulate over repeated calls.
     */
    var _trigger = ListSet[AbstractImperativeEvent[Unit]]()
    var _trans: Option[MultiTransition] = None
    var _to: Option[S] = None
    var _action = Set[Event[Unit]]()
    var _apply = Set[() => Unit]()
    def -> (to: S): Eraser = {
      _to = Some(to)
      this
    }
    def on(action: Event[Unit]*): Eraser = {
      _action = _action.++(action.toSet)
      _trans = None
      current_transition
      this
    }
    def triggers(trig: AbstractImperativeEvent[Unit]*): Eraser = {
      _trigger = _trigger.++(trig.toList)
      current_transition
      this
    }
    private def setTriggers: Eraser = {
      _trans match {
        case Some(t) => t setTrigger _trigger
        case None => 
      }
      this
    }
    def apply(fun: (() => Unit)*): Eraser = {
      _apply = _apply.++(fun.toList)
      current_transition
      this
    }
    private def setApply: Eraser = {
      _trans match {
        case Some(t) => t setApply _apply
        case None => 
      }
      this
    }
    def current_transition = _trans match {
      case Some(tran) =>
        setTriggers
        setApply
        // Deletion repeats on each chained call; already-removed transitions are skipped by the
        // contains check.
        delTransition(tran)
        _trans
      case None => _to match {
        case None => None
        case Some(to) =>
          if (!_action.isEmpty) {
            // Erasing a new transition is also refused once the machine is frozen.
            if (frozen) throw new IllegalStateException("states already frozen")
            val transition = new MultiTransition(from, _action, to)
            _trans = Some(transition)
            setTriggers
            setApply
            delTransition(transition)
            _trans
          }
      }
    }
  }
  /**
   * Left to the mixing class.
   */
  def initialState(initialState: S): Unit
  def deploy(): Unit
  def undeploy(): Unit
}
