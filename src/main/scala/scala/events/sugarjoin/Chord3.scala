/*
 * Three-event form of the chord: the inner disjunctjoin.Chord holds ev1, ev2 and ev3 in that
 * order, and receive_trigger turns the argument list into an (A, B, C) tuple for reactions.
 */
package scala.events.sugarjoin

import scala.events._
import scala.events.disjunctjoin
import scala.collection.mutable.ListBuffer

class Chord3[A,B,C](ev1: Event[A], ev2: Event[B], ev3: Event[C]) extends Chordx[(A,B,C)] { self =>
  
  val inner = new disjunctjoin.Chord(List(ev1, ev2, ev3));
  
  protected def receive_trigger(id: Int, args: List[Any], sync: Boolean, reacts: ListBuffer[(()=>Unit, List[Event[_]])]): Unit = {
    val v = (args(0).asInstanceOf[A], args(1).asInstanceOf[B], args(2).asInstanceOf[C]);
    reactions(id, v, sync, reacts); 
  }
  
}
