/*
 * Tests EventGateway. Proxies from getProxyEvent and getDelayedEvent forward values on a thread
 * other than the firer's. The gateway's start event fires when a proxy first gets a handler, and
 * its halt event fires when the last one goes. JUnit builds a new instance, and so a new gateway,
 * for each test.
 */
package scala.events.util

import java.util.concurrent.{CountDownLatch, LinkedBlockingQueue}
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.TimeUnit.{MILLISECONDS, SECONDS}
import scala.actors.Actor
import scala.events._
import org.junit.Test
import org.junit.Assert._

class EventGatewayTest {
  val got = new LinkedBlockingQueue[Any]
  def next = got.poll(5, SECONDS)
  def nothing = got.poll(300, MILLISECONDS) == null

  val gateway = new EventGateway
  gateway.getStartEvent += { _ => got.add("start") }
  gateway.getHaltEvent += { _ => got.add("halt") }
  val source = new ImperativeEvent[Int]
  val proxy = gateway.getProxyEvent(source)
  /**
   * Records the value together with the thread that ran the handler, so tests can check it ran off
   * the test thread.
   */
  val handler: Int => Unit = v => got.add((v, Thread.currentThread))

  @Test def proxyForwardsOnTheGatewayThreadWhileUsed() {
    proxy += handler
    source(1)
    assertEquals("start", next)
    val (value, thread) = next
    assertEquals(1, value)
    assertNotSame(Thread.currentThread, thread)
    proxy.unregister
    assertEquals("halt", next)
    source(2)
    assertTrue(nothing)
  }

  @Test def gatewayStartsAgainAfterHalting() {
    proxy += handler
    assertEquals("start", next)
    proxy -= handler
    assertEquals("halt", next)
    var waited = 0
    // Waits up to five seconds (50 × 100 ms) for the gateway to terminate, so that the next
    // subscription has to start it again.
    while (gateway.getState != Actor.State.Terminated && waited < 50) { Thread.sleep(100); waited += 1 }
    proxy += handler
    source(2)
    assertEquals("start", next)
    assertEquals(2, next.asInstanceOf[(Int, Thread)]._1)
    proxy.unregister
  }

  @Test def delayedProxyAloneStartsTheGateway() {
    val delayed = gateway.getDelayedEvent[String]
    delayed += { s => got.add((s, Thread.currentThread)) }
    delayed("later")
    assertEquals("start", next)
    val (value, thread) = next
    assertEquals("later", value)
    assertNotSame(Thread.currentThread, thread)
    delayed.unregister
    assertEquals("halt", next)
  }

  @Test def haltQueuedBeforeTheGatewayIsUsedAgainIsDropped() {
    val release = new CountDownLatch(1)
    // busy holds the gateway thread on the latch while it is swapped for handler. The halt this
    // queues must be dropped, so value 2 comes before any halt.
    val busy: Int => Unit = v => { got.add(v); release.await(5, SECONDS) }
    proxy += busy
    source(1)
    assertEquals("start", next)
    assertEquals(1, next)
    proxy -= busy
    proxy += handler
    release.countDown()
    source(2)
    assertEquals(2, next.asInstanceOf[(Int, Thread)]._1)
    proxy.unregister
    assertEquals("halt", next)
  }

  @Test def proxiesSubscribedFromManyThreadsAllForward() {
    val count = new AtomicInteger
    // 10000 proxies are subscribed from four threads, 2500 each. Every one of them must count the
    // single firing.
    val proxies = (1 to 10000) map (_ => gateway.getProxyEvent(source))
    val subscribing = proxies.grouped(2500).toList map { part => new Thread { override def run() {
      part foreach (_ += { _ => count.incrementAndGet() })
    } } }
    subscribing foreach { t => t.setDaemon(true); t.start() }
    subscribing foreach (_.join(10000))
    source(1)
    var waited = 0
    while (count.get < 10000 && waited < 50) { Thread.sleep(100); waited += 1 }
    assertEquals(10000, count.get)
  }
}
