package scala.events.util

import java.util.concurrent.LinkedBlockingQueue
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
  val handler: Int => Unit = v => got.add((v, Thread.currentThread))

  @Test def proxyForwardsOnTheGatewayThreadWhileUsed() {
    proxy += handler
    source(1)
    assertEquals("start", next)
    val (value, thread) = next
    assertEquals(1, value)
    assertNotSame(Thread.currentThread, thread)
    val delayed = gateway.getDelayedEvent[String]
    delayed += { s => got.add((s, Thread.currentThread)) }
    delayed("later")
    assertNotSame(Thread.currentThread, next.asInstanceOf[(String, Thread)]._2)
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
    while (gateway.getState != Actor.State.Terminated && waited < 50) { Thread.sleep(100); waited += 1 }
    proxy += handler
    source(2)
    assertEquals("start", next)
    assertEquals(2, next.asInstanceOf[(Int, Thread)]._1)
    proxy.unregister
  }
}
