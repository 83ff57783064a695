package scala.events.dsl

import scala.events._
import scala.language._

/**
 * Contains implementation details of the FSM DSL
 */
trait FSM_T[S] extends FSM_DSL[S] {

  import scala.collection.immutable.HashMap

  var theInitialState: Option[S] = None

  // every action-event name is generated.
  var _actionEventNames = HashMap.empty[Event[Unit], Int]

  // Because FSM defines a set of conjunctions,
  // actions on the transitions must be the same as for others,
  // i.e. an event with an unit argument.
  // Users may have to create their own actions.
  def actionEventName(action: Event[Unit]): String = {
    "action_" + (if (_actionEventNames contains action) _actionEventNames(action)
    else {
      // The id is the map size before insertion, so distinct actions get 0, 1, 2… in first-seen
      // order and a repeated action reuses its name: first "action_0", second "action_1", first
      // again "action_0".
      val nId = _actionEventNames.size
      _actionEventNames = _actionEventNames + Tuple2(action, nId)
      nId
    })
  }

  // In case the same events and functions appears in more than one transition,
  // all events(and functions) are collected and enumerated.
  // Then for each transition, a conjunction is created and
  // all actions and functions are attached to it.

  lazy val triggerEvents =
    transitions.map(_.triggers).flatten.toSet

  /**
   * Suffixes follow the Set's iteration order, not declaration order.
   */
  lazy val trigger_event_names: HashMap[AbstractImperativeEvent[Unit], String] = {
    (HashMap.empty[AbstractImperativeEvent[Unit], String] /: triggerEvents)((z, x) => z + Tuple2(x, "trigger_event_" + z.size))
  }

  lazy val triggerFunctions = transitions.map(_.fun).flatten.toSet

  lazy val trigger_function_names: HashMap[() => Unit, String] =
    ((HashMap.empty[() => Unit, String]) /: triggerFunctions)((z, x) => z + Tuple2(x, "trigger_fun_" + z.size))

  /**
   * Numbering restarts for each target, so two transitions into Idle become "to_state_Idle_0" and
   * "to_state_Idle_1".
   */
  lazy val transitionTargets: HashMap[Transition, String] = {
    (for (target <- transitions.map(_.to).toSet[S])
      yield (HashMap.empty[Transition, String] /: transitions.filter(t => t.to == target))((z, x) =>
        z + Tuple2(x, "to_" + state_event_names(x.to) + "_" + z.size))
      ).foldLeft(HashMap.empty[Transition, String])(_ ++ _)
  }

  lazy val targetEventNames: HashMap[S, String] =
    (HashMap.empty[S, String] /: transitions.map(_.to).toSet)((z, st) =>
      z + Tuple2(st, "to_" + state_event_names(st)))

  lazy val state_event_names =
  // the state name is the part of toString after the last '.' and before any '$'
    (HashMap.empty[S, String] /: states)(
      (z, x) => {
        // With no '.', lastIndexOf gives -1 and the whole string is kept; "pkg.Idle$" becomes
        // "Idle$", then "Idle" below, giving "state_Idle".
        val state_name_raw = x.toString().substring(1 + x.toString().lastIndexOf('.'))
        val state_name = if (state_name_raw contains "$") state_name_raw.substring(0, state_name_raw.indexOf("$")) else state_name_raw
        z + Tuple2(x, "state_" + state_name)
      })

  lazy val state_event_decls = states.map(s =>
    "lazy val " + state_event_names(s) + " = new scala.events.ImperativeAsyncEvent[Unit]").toList

  /**
   * Every transition's from and to must be in states, or the HashMap lookups throw
   * NoSuchElementException.
   */
  lazy val chords: List[(Transition, String, String, List[String], List[String])] =
    transitions.map(t =>
      (t, "mkChord(" + state_event_names(t.from) + ", "
        + actionEventName(t.action) + ")",
        transitionTargets(t),
        t.fun.map(trigger_function_names(_)),
        t.triggers.map(trigger_event_names(_))))

  def initialState(initialState: S): Unit = {
    if (frozen)
      throw new IllegalStateException("states already frozen")
    theInitialState = Some(initialState)
    // Forcing chords fixes all generated names, including the action numbering, at this point.
    chords // just initialize the lazy val
  }

  def joinStringList(lst: List[String], sep: String): String = {
    // An empty list gives "", and folding from the head avoids a leading separator.
    if (lst isEmpty)
      ""
    else
      (lst.tail foldLeft lst.head)(_ + sep + _)
  }

  // target event combiner
  lazy val targetEventCombiners =
    (HashMap.empty[S, String] /: targetEventNames.keys)((z, st) =>
      z + Tuple2(st, targetEventNames(st) + " = ("
        + joinStringList(transitions.filter(tran => tran.to == st).map(tran =>
        transitionTargets(tran))," || ")
        + ")"))

  def showStat {
    println("// begin of the FSM")

    // state events
    println("// state events")
    println(joinStringList(state_event_decls,"\n"))

    // disjunctions
    println("// disjunction")
    // Both halves come from the same chords list, so each tuple name lines up with its chord
    // argument.
    println("lazy val (\n  " + // tuple
      joinStringList(chords.map(_._3),"  ,\n  ")
      + " )= mkDisjunction(\n    "
      + joinStringList(chords.map(_._2)," , \n    ")
      + " )")

    // user actions on transitions
    println("// apply functions on transitions")
    for (ch <- chords if !ch._4.isEmpty) {
      println(ch._3 + " += ((arg:(Unit,Unit))=>{ " + joinStringList(ch._4.map(_ + "()"),"; ") + " })")
    }

    // trigger events on transitions
    println("// trigger events on transitions")
    for (ch <- chords if !ch._5.isEmpty) {
      println(ch._3 + " += ((arg:(Unit,Unit))=>{ " + joinStringList(ch._5.map(_ + "()"),"; ") + " })")
    }

    // combine the target events
    println("// combine events that lead to the same states")
    for (tg <- targetEventCombiners.keys) {
      println("lazy val " + targetEventCombiners(tg))
    }

    // trigger target events
    println("// trigger the new state after a transition")
    for (tg <- targetEventNames.keys) {
      println(targetEventNames(tg) + " += ((arg:(Unit,Unit))=>{ " + state_event_names(tg) + "() })")
    }

    // trigger the initial state event
    if (theInitialState.isDefined) {
      // The initial state fires last, after every handler above is registered in the printed code.
      val i = theInitialState.get
      println("// Initialize by triggering " + state_event_names(i) + " once")
      println(state_event_names(i) + "()")
    }

    println("// end of the FSM");
  }

  def deploy() {}

  def undeploy() {}

}
