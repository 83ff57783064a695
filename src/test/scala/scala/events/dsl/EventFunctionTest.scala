/*
 * Checks two things. EventFunction.sync runs its handlers on the caller's thread in the order
 * given. EventFunction.async runs its handler on another thread and keeps the firing order.
 */
package scala.events.dsl

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import scala.collection.mutable.ListBuffer
import org.junit.Test
import org.junit.Assert._

class EventFunctionTest {

  @Test def syncHandlersRunInOrderWithTheValueUntilRemoved() {
    val log = new ListBuffer[String]
    val first: Int => Unit = v => log += "first " + v
    val second: Int => Unit = v => log += "second " + v
    val ev = EventFunction.sync(first, second)
    ev(1)
    // After this removal the second firing reaches only second, which gives the three log entries
    // asserted below.
    ev -= first
    ev(2)
    assertEquals(List("first 1", "second 1", "second 2"), log.toList)
  }

  @Test def asyncHandlersRunOnAnotherThreadInFiringOrder() {
    val got = new LinkedBlockingQueue[(Int, Thread)]
    val ev = EventFunction.async[Int](v => got.add((v, Thread.currentThread)))
    (1 to 5) foreach (ev(_))
    for (i <- 1 to 5) {
      val (v, thread) = got.poll(5, SECONDS)
      assertEquals(i, v)
      assertNotSame(Thread.currentThread, thread)
    }
  }
}
