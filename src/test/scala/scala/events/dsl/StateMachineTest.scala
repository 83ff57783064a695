/*
 * Tests the FSM_E, FSM_N, FSM_Nm, FSM_Jm and FSM_T machines over the Laundry states. Transitions
 * are declared in each machine's body as "from -> to on event apply action triggers event".
 * Effects show up in the queue got.
 */
package scala.events.dsl

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.{MILLISECONDS, SECONDS}
import scala.events._
import org.junit.Test
import org.junit.Assert._

sealed trait Laundry
case object Wash extends Laundry
case object Clean extends Laundry

class StateMachineTest {
  val got = new LinkedBlockingQueue[Any]
  def next = got.poll(5, SECONDS)
  def nothing = got.poll(300, MILLISECONDS) == null
  /**
   * Builds an action that adds the label to got. The Unit ascription discards add's Boolean.
   */
  def note(s: String) = () => got.add(s): Unit

  /**
   * melt and done fire on the calling thread. miss fires on its own AsyncProvider thread.
   */
  val melt = new ImperativeEvent[Unit]
  val miss = new ImperativeAsyncEvent[Unit]
  val done = new ImperativeEvent[Unit]
  done += { _ => got.add("done") }

  @Test def fsmE() {
    val dried = EventFunction.sync[Unit](_ => got.add("dried"))
    val fsm = new FSM_E[Laundry] {
      Wash -> Clean on melt apply note("washed") triggers done triggers dried
      Clean -> Wash on miss apply note("missed")
      initialState(Wash)
    }
    // The machine starts in Wash, which has no transition on miss, so nothing is expected.
    miss(())
    assertTrue(nothing)
    melt(())
    // melt moves Wash to Clean. The action comes first, then the triggered done and dried, in
    // declaration order.
    assertEquals(List("washed", "done", "dried"), List(next, next, next))
    // Setting the initial state a second time must throw IllegalStateException.
    try { fsm.initialState(Clean); fail() } catch { case _: IllegalStateException => }
    fsm.undeploy()
    miss(())
    assertTrue(nothing)
  }

  @Test def fsmNRunsAsyncTransitionsThroughAnotherThread() {
    val fsm = new FSM_N[Laundry] {
      Wash -> Clean on miss apply (() => got.add(Thread.currentThread))
      Clean -> Wash on melt apply note("washed") triggers done
      initialState(Wash)
    }
    miss(())
    // The action records its thread, and it must not be the test's thread.
    assertNotSame(Thread.currentThread, next)
    melt(())
    assertEquals(List("washed", "done"), List(next, next))
    fsm.undeploy()
    miss(())
    assertTrue(nothing)
  }

  @Test def fsmNmFollowsEditedTransitions() {
    val rinse = new ImperativeEvent[Unit]
    val fsm = new FSM_Nm[Laundry] {
      Wash -> Clean on melt
      Wash -> Clean on melt apply note("washed")
      Clean -> Wash on miss
      initialState(Wash)
    }
    // The repeated Wash -> Clean on melt counts as one transition. The test expects the
    // declaration that carries the "washed" action to be the one that runs.
    assertEquals(2, fsm.transitions.size)
    melt(())
    assertEquals("washed", next)
    // unFreeze allows edits. remove drops Clean -> Wash on miss, s_to_Arrow adds the same edge on
    // rinse, and the machine restarts in Clean.
    fsm.unFreeze()
    fsm.remove(Clean) -> Wash on miss
    fsm.s_to_Arrow(Clean) -> Wash on rinse apply note("rinsed")
    fsm.initialState(Clean)
    miss(())
    assertTrue(nothing)
    rinse(())
    assertEquals("rinsed", next)
    // melt is fired on a daemon thread, so the test thread waits at most the five seconds of next.
    val firing = new Thread { override def run() { melt(()) } }
    firing.setDaemon(true)
    firing.start()
    assertEquals("washed", next)
  }

  @Test def everyChainedOnMakesATransition() {
    val rinse = new ImperativeAsyncEvent[Unit]
    // Each on in the chain is expected to add its own transition, so rinse alone leads to "E".
    val e = new FSM_E[Laundry] { Wash -> Clean on melt on rinse apply note("E"); initialState(Wash) }
    rinse(())
    assertEquals("E", next)
    // Undeploys the first machine so that its "E" action cannot answer the next rinse.
    e.undeploy()
    new FSM_Nm[Laundry] { Wash -> Clean on melt on rinse apply note("Nm"); initialState(Wash) }
    rinse(())
    assertEquals("Nm", next)
  }

  /** Fires ev once; the machine's transition on ev fires ev once more. Both must be taken. */
  def takesTheEventItsActionRaises(machine: (ImperativeEvent[Unit], () => Unit) => Unit) {
    val ev = new ImperativeEvent[Unit]
    var fired = 0
    // The action fires ev again only on its first run, so fired stops at 2 instead of recursing.
    machine(ev, () => { fired += 1; if (fired == 1) ev(()) })
    // If firing deadlocks, the thread is still alive after the five-second join, and the assertion
    // fails instead of the test hanging.
    val firing = new Thread { override def run() { ev(()) } }
    firing.setDaemon(true)
    firing.start()
    firing.join(5000)
    assertFalse(firing.isAlive)
    assertEquals(2, fired)
  }

  @Test def syncTransitionTakesTheEventItsActionRaises() {
    takesTheEventItsActionRaises((ev, f) => new FSM_E[Laundry] { Wash -> Clean on ev apply f; initialState(Wash) })
    takesTheEventItsActionRaises((ev, f) => new FSM_N[Laundry] { Wash -> Clean on ev apply f; initialState(Wash) })
    takesTheEventItsActionRaises((ev, f) => new FSM_Nm[Laundry] { Wash -> Clean on ev apply f; initialState(Wash) })
  }

  /** Four threads fire ev 5000 times each; the machine's transition on ev counts its moves. */
  def takesEveryOccurrenceFiredFromManyThreads(machine: (ImperativeEvent[Unit], () => Unit) => Unit) {
    val ev = new ImperativeEvent[Unit]
    // moves is a plain var updated from four threads. The exact total of 20000 (4 × 5000) expects
    // no move to be lost.
    var moves = 0
    machine(ev, () => moves += 1)
    val firing = (1 to 4) map { _ => new Thread { override def run() { for (_ <- 1 to 5000) ev(()) } } }
    firing foreach { t => t.setDaemon(true); t.start() }
    firing foreach (_.join(10000))
    assertEquals(20000, moves)
  }

  @Test def syncEventsFiredFromManyThreadsAreAllTaken() {
    takesEveryOccurrenceFiredFromManyThreads((ev, f) => new FSM_E[Laundry] { Wash -> Wash on ev apply f; initialState(Wash) })
    takesEveryOccurrenceFiredFromManyThreads((ev, f) => new FSM_N[Laundry] { Wash -> Wash on ev apply f; initialState(Wash) })
    takesEveryOccurrenceFiredFromManyThreads((ev, f) => new FSM_Nm[Laundry] { Wash -> Wash on ev apply f; initialState(Wash) })
  }

  /**
   * Builds a fresh machine with no initial state; each test sets one. Two transitions lead into
   * Wash.
   */
  def jm = new FSM_Jm[Laundry] {
    Wash -> Clean on melt apply note("washed")
    Clean -> Wash on miss apply note("missed")
    Clean -> Wash on done apply note("dried")
  }

  @Test def fsmJmRunsThroughItsDisjunction() {
    val fsm = jm
    fsm.initialState(Wash)
    melt(())
    assertEquals("washed", next)
    miss(())
    assertEquals("missed", next)
    // After unFreeze, melt is expected to do nothing until initialState is called again.
    fsm.unFreeze()
    melt(())
    assertTrue(nothing)
    fsm.initialState(Wash)
    melt(())
    assertEquals("washed", next)
    fsm.undeploy()
    miss(())
    assertTrue(nothing)
  }

  def printed(show: => Unit) = {
    val out = new java.io.ByteArrayOutputStream
    Console.withOut(out)(show)
    out.toString
  }

  @Test def fsmTPrintsTheMachineAsJoinCode() {
    val fsm = new FSM_T[Laundry] {
      Wash -> Clean on melt apply note("washed") triggers done
      Clean -> Wash on miss
    }
    fsm.initialState(Wash)
    // The printed code is checked in fragments: a state event, a chord disjunction numbered per
    // target state, trigger handlers, and the initial firing.
    val code = printed(fsm.showStat)
    for (line <- List(
      "lazy val state_Wash = new scala.events.ImperativeAsyncEvent[Unit]",
      "lazy val (\n  to_state_Clean_0  ,\n  to_state_Wash_0 )= mkDisjunction(\n" +
        "    mkChord(state_Wash, action_0) , \n    mkChord(state_Clean, action_1) )",
      "to_state_Clean_0 += ((arg:(Unit,Unit))=>{ trigger_fun_0() })",
      "to_state_Clean_0 += ((arg:(Unit,Unit))=>{ trigger_event_0() })",
      "lazy val to_state_Wash = (to_state_Wash_0)",
      "to_state_Wash += ((arg:(Unit,Unit))=>{ state_Wash() })",
      "// Initialize by triggering state_Wash once\nstate_Wash()\n"))
      assertTrue(line, code.contains(line))
  }

  @Test def fsmJmCombinesTheDeclaredChordNames() {
    val fsm = jm
    fsm.initialState(Wash)
    val code = printed(fsm.showStat)
    // Two transitions lead into Wash, so its event is the || of both numbered chords. Clean has
    // one.
    assertTrue(code.contains("lazy val to_state_Wash = (to_state_Wash_0\n    || to_state_Wash_1  )"))
    assertTrue(code.contains("lazy val to_state_Clean = (to_state_Clean_0  )"))
    fsm.undeploy()
  }
}
