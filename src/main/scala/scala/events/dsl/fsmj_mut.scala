/*
 * Builds a state machine on disjunction joins: each transition becomes a chord pairing its source
 * state's event with its action event, and all chords are merged into one Disjunction. When a
 * chord fires, it runs the transition's onMove callbacks and then raises the target state's event,
 * which lets chords leaving that state match. Derived structures are built lazily and cached in a
 * Structs instance, and unFreeze disables any built disjunction and drops the cache so the next
 * access rebuilds it. showStat also prints Scala source text that mirrors the same wiring.
 */
package scala.events.dsl

import scala.events._
import scala.events.disjunctjoin.{Chord, Disjunction}
import scala.collection.immutable.HashMap
import scala.collection.mutable

/**
 * FSM DSL based upon disjunctjoins.
 */
trait FSM_Jm[S] extends FSM_DSLm[S] {

  /**
   * Holds the cache for one build; a null or empty field means "not yet computed", which is what
   * each has_ check tests.
   */
  class Structs {
    var _stateEvent: HashMap[S, ImperativeAsyncEvent[Unit]] = HashMap.empty
    var _actionEventNames: HashMap[Event[Unit], Int] = HashMap.empty
    var _state_event_names: HashMap[S, String] = HashMap.empty
    var _state_event_decls: List[String] = Nil
    var _join_events_list: List[String] = Nil
    var _disjunction: Disjunction = null
    var _incomingEvents: HashMap[S, VarList[Chord]] = null
    var _joinStrings: List[String] = null
    var _chordEvents: List[S] = Nil

    def has_disjunction = _disjunction != null

    def has_stateEvent = !_stateEvent.isEmpty

    def has_joinStrings = _joinStrings != null

    def has_chordEvents = !_chordEvents.isEmpty

    def has_join_events_list = !_join_events_list.isEmpty

    def has_incomingEvents = _incomingEvents != null && !_incomingEvents.isEmpty

    def has_state_event_decls = !_state_event_decls.isEmpty

    def has_state_event_names = !_state_event_names.isEmpty
  }

  private var hlp = new Structs()

  override def unFreeze() {
    if (hlp.has_disjunction) disjunction.disable()
    hlp = new Structs()
    super.unFreeze()
  }

  /**
   * Gives each distinct action a sequential id in first-request order, so the first action is
   * "action_0" and the next new one is "action_1"; asking again for a known action reuses its id.
   */
  def actionEventName(action: Event[Unit]) = {
    val nId =
      if (hlp._actionEventNames contains action) hlp._actionEventNames(action)
      else {
        val nId = hlp._actionEventNames.size
        hlp._actionEventNames += (action -> nId)
        nId
      }
    "action_" + nId
  }

  def stateEvent = {
    // Creates one fresh ImperativeAsyncEvent per state on first use; later calls return the same
    // events, so chords and triggers share them.
    if (!hlp.has_stateEvent) hlp._stateEvent = states.foldLeft(HashMap.empty[S, ImperativeAsyncEvent[Unit]]) { (z, x) =>
      z + ((x, new ImperativeAsyncEvent[Unit]))
    }
    hlp._stateEvent
  }

  def state_event_names = {
    if (!hlp.has_state_event_names) hlp._state_event_names = states.foldLeft(HashMap.empty[S, String]) { (z, x) => {
      // Takes the text after the last '.' of the state's toString and cuts it at the first '$',
      // e.g. "a.b.Idle$" becomes "Idle" and then "state_Idle".
      val state_name_raw = x.toString.substring(1 + x.toString.lastIndexOf('.'))
      val state_name =
        if (state_name_raw contains "$")
          state_name_raw.substring(0, state_name_raw indexOf "$")
        else
          state_name_raw
      z + ((x, "state_" + state_name))
    }
    }
    hlp._state_event_names
  }

  def state_event_decls = {
    if (!hlp.has_state_event_decls) hlp._state_event_decls =
      states.map(s => "lazy val " + state_event_names(s) + " = new scala.events.ImperativeAsyncEvent[Unit]").toList
    hlp._state_event_decls
  }

  /**
   * Names each chord by its target state plus a running index per state, in transition order, e.g.
   * two transitions into Idle give "to_state_Idle_0" and "to_state_Idle_1".
   */
  def join_events_list: List[String] = {
    if (!hlp.has_join_events_list) {

      val hm = new mutable.HashMap[S, Int]()
      hlp._join_events_list = chordEvents.map { k =>
        // The first occurrence of a state sets its counter to 0, and each later occurrence
        // increments it.
        if (hm contains k) hm(k) = hm(k) + 1 else hm(k) = 0
        "to_" + state_event_names(k) + "_" + hm(k)
      }
    }
    hlp._join_events_list
  }

  def disjunction = {
    if (!hlp.has_disjunction) createDisjunction()
    hlp._disjunction
  }

  def incomingEvents = {
    if (!hlp.has_incomingEvents) createDisjunction()
    hlp._incomingEvents
  }

  def joinStrings = {
    if (!hlp.has_joinStrings) createDisjunction()
    hlp._joinStrings
  }

  def chordEvents = {
    if (!hlp.has_chordEvents) createDisjunction()
    hlp._chordEvents
  }

  /**
   * Runs only once per Structs and sets all four cached fields together at the end, so the
   * disjunction, incomingEvents, joinStrings and chordEvents accessors all build through here.
   */
  def createDisjunction() {
    if (!hlp.has_disjunction) {

      // (Transition, Chord, Chord-declaration, target state)
      type IntermediateStructure = List[(Transition, Chord, String, S)]

      val chords: IntermediateStructure =
        transitions.map { t => {
          (t,
            new Chord(List(stateEvent(t.from), t.action)),
            "mkChord(" + state_event_names(t.from) + ", " + actionEventName(t.action) + ")",
            t.to)
        }}

      val disjunction: Disjunction =
        new Disjunction(chords.map {
          _._2
        })

      val chordEvents: List[S] = chords.map(ch => ch._4)
      val intermediateEvents: HashMap[S, VarList[Chord]] =
        chordEvents.distinct.foldLeft(HashMap.empty[S, VarList[Chord]]) { (z, x) =>
          val varlist = new VarList[Chord]()
          chords
            .filter { ch => ch._1.to == x }
            .foreach { ch =>
            varlist += ch._2
            // When this chord fires, the transition's onMove callbacks run in order.
            ch._2 += { arg => ch._1.onMove.foreach {
              _ ()
            } }
          }
          z + ((x, varlist))
        }

      // any incoming chord of a state triggers that state's event
      for (triggerEvent <- intermediateEvents.keys) {
        // Merges every incoming chord of the state into one event, with dropParam discarding the
        // chord arguments so that only the trigger matters.
        val intermediate = intermediateEvents(triggerEvent).any {
          _.dropParam
        }
        val targetEvent = stateEvent(triggerEvent)
        intermediate += {_ => targetEvent() }
      }

      hlp._disjunction = disjunction
      hlp._incomingEvents = intermediateEvents
      hlp._joinStrings = chords.map {
        _._3
      }
      hlp._chordEvents = chordEvents
    }
  }


  /**
   * Throws IllegalStateException if already frozen; otherwise it wires the chords and then fires
   * the initial state's event so that its outgoing chords can match.
   */
  def initialState(initialState: S) {
    if (frozen) throw new IllegalStateException("states already frozen")
    createDisjunction()
    stateEvent(initialState)()
  }

  /**
   * Joins with the separator between items only, e.g. List("a","b") with "," gives "a,b"; an empty
   * list gives "".
   */
  def joinStringList(lst: List[String], sep: String) = {
    if (lst.isEmpty) ""
    else lst.tail.foldLeft(lst.head) { (z, x) => z + sep + x}
  }

  def showStat: Unit = {
    transitions.foreach { t => println("transition :" + t) }
    states.foreach { s => println("// state :" + s) }
    stateEvent.foreach { s => println("stateEvent " + s) }

    println(disjunction)
    incomingEvents.keys.foreach { l => println("Incoming for " + l + "  " + incomingEvents(l)) }

    println("// state events")
    println(joinStringList(state_event_decls, "\n"))

    println("// disjunction")
    println("lazy val (\n  " + joinStringList(join_events_list, "  ,\n  ") + " )" +
      "= mkDisjunction(\n    " + joinStringList(joinStrings, " , \n    ") + " )")

    println("// combining events")
    incomingEvents.keys.toList
      .map { k =>
      "  lazy val to_" + state_event_names(k) + " = (" +
        joinStringList(
          (0 until incomingEvents(k).size)
            .map { it => "to_" + state_event_names(k) + "_" + it}.
            toList, "\n    || ") + "  )"
    }.foreach(println)

    println("// trigger new State")
    incomingEvents.keys.toList
      .map { k => " to_" + state_event_names(k) + " += ((arg:(Unit,Unit))=>{ " + state_event_names(k) + "() })"
    }.foreach(println)
  }

  /**
   * Enables the disjunction, building it first if it has not been built yet.
   */
  def deploy() {
    disjunction.enable()
  }

  def undeploy() {
    disjunction.disable()
  }
}
