/*
 * Tests chords made with mkChord and combined with mkDisjunction. A chord fires the tuple of its
 * events' values once each event has occurred.
 */
package scala.events.sugarjoin

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.{MILLISECONDS, SECONDS}
import scala.events._
import org.junit.Test
import org.junit.Assert._

class SugarJoinTest {
  val got = new LinkedBlockingQueue[Any]
  def next = got.poll(5, SECONDS)
  def nothing = got.poll(300, MILLISECONDS) == null

  @Test def chordFiresTheValuesInArgumentOrderOnceBothOccurred() {
    val a = new ImperativeAsyncEvent[Int]
    val b = new ImperativeAsyncEvent[String]
    val chord = mkDisjunction(mkChord(a, b))
    chord += { v => got.add(v) }
    // b fires first, yet a's value comes first in the tuple, following mkChord's argument order.
    b("x")
    assertTrue(nothing)
    a(1)
    assertEquals((1, "x"), next)
    assertTrue(nothing)
  }

  @Test def syncEventBlocksItsThreadUntilTheChordFires() {
    val a = new ImperativeEvent[Int]
    val b = new ImperativeAsyncEvent[String]
    val chord = mkDisjunction(mkChord(a, b))
    chord += { v => got.add(v) }
    // a is synchronous and is fired on its own thread. That thread is expected to block until b
    // lets the chord fire.
    val firing = new Thread { override def run() { a(1) } }
    firing.setDaemon(true)
    firing.start()
    assertTrue(nothing)
    assertTrue(firing.isAlive)
    b("x")
    assertEquals((1, "x"), next)
    firing.join(5000)
    assertFalse(firing.isAlive)
  }

  @Test def chordsSharingAnEventConsumeItsMessageOnce() {
    val a = new ImperativeAsyncEvent[Int]
    val b = new ImperativeAsyncEvent[Int]
    val c = new ImperativeAsyncEvent[Int]
    // The a–b chord consumes a's 1. c(3) then waits for a new a, and a(4) gives (4, 3).
    val (ab, ac) = mkDisjunction(mkChord(a, b), mkChord(a, c))
    ab += { v => got.add(v) }
    ac += { v => got.add(v) }
    a(1); b(2)
    assertEquals((1, 2), next)
    c(3)
    assertTrue(nothing)
    a(4)
    assertEquals((4, 3), next)
  }

  @Test def removedHandlerLeavesNoTriggerBehind() {
    val a = new ImperativeAsyncEvent[Int]
    val b = new ImperativeAsyncEvent[Int]
    val chord = mkDisjunction(mkChord(a, b))
    val h: ((Int, Int)) => Unit = v => got.add(v)
    // Adding, removing and re-adding the same handler must leave exactly one, so the pair arrives
    // once.
    chord += h; chord -= h; chord += h
    b(2); a(1)
    assertEquals((1, 2), next)
    assertTrue(nothing)
  }

  @Test def checkedErrors() {
    val chord = mkChord(new ImperativeAsyncEvent[Int], new ImperativeAsyncEvent[Int])
    mkDisjunction(chord)
    // A chord may enter only one disjunction, so the second call must throw.
    try { mkDisjunction(chord); fail() } catch { case _: IllegalStateException => }
    assertTrue(chord.set_force_async(true))
    assertFalse(chord.set_force_sync(true))
  }
}
