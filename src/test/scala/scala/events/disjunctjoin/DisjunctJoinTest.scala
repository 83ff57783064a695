/*
 * Tests a Disjunction that wraps one Chord over asynchronous events. Each test joins events with
 * join, fires them, and reads the chord's values from the shared queue got. next waits up to five
 * seconds for a value, and nothing is true when no value arrives within 300 milliseconds.
 */
package scala.events.disjunctjoin

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.{MILLISECONDS, SECONDS}
import scala.events._
import org.junit.Test
import org.junit.Assert._

class DisjunctJoinTest {
  val got = new LinkedBlockingQueue[Any]
  def next = got.poll(5, SECONDS)
  def nothing = got.poll(300, MILLISECONDS) == null

  val a = new ImperativeAsyncEvent[Int]
  val b = new ImperativeAsyncEvent[Int]

  /**
   * Each value the chord fires goes into got. The test expects a list of the joined events' values
   * in join order, as List(1, 2) after a(1); b(2).
   */
  def join(events: Event[_]*) = {
    val chord = new Chord(events.toList)
    chord += { v => got.add(v) }
    new Disjunction(List(chord))
  }

  @Test def disabledDisjunctionNeitherFiresNorQueuesAndFiresOnceWhenEnabledAgain() {
    val disjunction = join(a, b)
    a(1); b(2)
    assertEquals(List(1, 2), next)
    disjunction.disable()
    // Occurrences fired while the disjunction is disabled are expected to be dropped, not kept, so
    // after enable only the pair 5 and 6 comes out.
    a(3); b(4)
    assertTrue(nothing)
    disjunction.enable()
    a(5); b(6)
    assertEquals(List(5, 6), next)
    assertTrue(nothing)
  }

  @Test def markedNullaryEventIsCountedForEachMatch() {
    val u = new ImperativeAsyncEvent[Unit]
    InEvent.markNullaryAsync(u)
    try {
      join(u, b)
      u(()); u(())
      b(1); b(2)
      assertEquals(List((), 1), next)
      assertEquals(List((), 2), next)
    } finally InEvent.unMarkNullaryAsync(u)
  }

  @Test def unoptimizedAsyncStillMatches() {
    join(a, b).set_optimized_async(false)
    a(1); b(2)
    assertEquals(List(1, 2), next)
  }

  @Test def disablingWhileEventsArriveDoesNotHang() {
    val disjunction = join(a, b)
    val toggling = new Thread { override def run() { for (_ <- 1 to 2000) { disjunction.disable(); disjunction.enable() } } }
    toggling.setDaemon(true)
    toggling.start()
    for (i <- 1 to 20000) { a(i); b(i) }
    toggling.join(20000)
    assertFalse(toggling.isAlive)
  }
}
