package scala.events

import java.util.concurrent.atomic.AtomicInteger
import scala.collection.mutable.ListBuffer

/**
 * An event with values of type T. It takes two kinds of subscriber: handlers, run once per
 * occurrence with its value, and sinks, called while an occurrence propagates.
 */
trait Event[T] {
  /** (occurrence id, value, synchronous?, reactions to run after propagation) */
  type Sink = (Int, T, Boolean, ListBuffer[(() => Unit, Trace)]) => Unit

  /** -= removes the very function that += added. */
  def +=(react: T => Unit): Unit
  def -=(react: T => Unit): Unit
  def +=(sink: Sink): Unit
  def -=(sink: Sink): Unit

  /** Fires whenever this event or the other one fires. */
  def ||(other: Event[T]): Event[T] = new EventNodeOr(this, other)

  /** Fires () whenever this event fires. */
  def dropParam: Event[Unit] = new EventNodeDropParam(this)
}

object EventNode {
  private val ids = new AtomicInteger
  def nextId: Int = ids.incrementAndGet
}

/**
 * An event that keeps its subscribers. It deploys (connects to its sources) when it gets its
 * first subscriber and undeploys when it loses its last.
 */
trait EventNode[T] extends Event[T] {
  protected val _reactions = new ListBuffer[T => Unit]
  private val sinks = new ListBuffer[Sink]

  /** Where the node was created: the first frame after the last scala.events frame. */
  val definer = {
    val t = Thread.currentThread().getStackTrace.toList
    val sf = t.lastIndexWhere{x => x.getClassName().startsWith("scala.events")} +1
    t(sf).getFileName+":"+t(sf).getLineNumber
  }

  def +=(react: T => Unit) { subscribe(_reactions += react) }
  def -=(react: T => Unit) { unsubscribe(_reactions -= react) }
  def +=(sink: Sink) { subscribe(sinks += sink) }
  def -=(sink: Sink) { unsubscribe(sinks -= sink) }

  private def subscribed = _reactions.nonEmpty || sinks.nonEmpty
  private def subscribe(add: => Unit) = synchronized {
    val first = !subscribed
    add
    if (first) deploy()
  }
  private def unsubscribe(remove: => Unit) = synchronized {
    if (subscribed) {
      remove
      if (!subscribed) undeploy()
    }
  }

  protected def deploy(): Unit
  protected def undeploy(): Unit

  /**
   * Propagates one occurrence: every handler, applied to v, is added to reacts, then every sink
   * is called.
   */
  def reactions(id: Int, v: T, sync: Boolean, reacts: ListBuffer[(() => Unit, Trace)]) {
    val (handlers, targets) = synchronized { (_reactions.toList, sinks.toList) }
    handlers foreach { h => reacts += ((() => h(v), List(this))) }
    targets foreach { _(id, v, sync, reacts) }
  }
}

class EventNodeOr[T](ev1: Event[T], ev2: Event[T]) extends EventNode[T] {
  private val forward: Sink = reactions _
  protected def deploy() { ev1 += forward; ev2 += forward }
  protected def undeploy() { ev1 -= forward; ev2 -= forward }
}

class EventNodeDropParam[T](ev: Event[T]) extends EventNode[Unit] {
  private val forward = (id: Int, v: T, sync: Boolean, reacts: ListBuffer[(() => Unit, Trace)]) =>
    reactions(id, (), sync, reacts)
  protected def deploy() { ev += forward }
  protected def undeploy() { ev -= forward }
}
