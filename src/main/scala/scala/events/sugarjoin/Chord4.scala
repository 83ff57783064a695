/*
 * Four-event chord: receive_trigger reads args by position, args(0) through args(3), and passes
 * them to reactions as one (A, B, C, D) tuple.
 */
package scala.events.sugarjoin

import scala.events._
import scala.events.disjunctjoin
import scala.collection.mutable.ListBuffer

class Chord4[A,B,C,D](ev1: Event[A], ev2: Event[B], ev3: Event[C], ev4: Event[D]) extends Chordx[(A,B,C,D)] { self =>

  val inner = new disjunctjoin.Chord(List(ev1, ev2, ev3, ev4));
  
  protected def receive_trigger(id: Int, args: List[Any], sync: Boolean, reacts: ListBuffer[(()=>Unit, List[Event[_]])]): Unit = {
    // Casts to type parameters are unchecked after erasure, so a wrongly typed element is not
    // caught here.
    val v = (args(0).asInstanceOf[A], args(1).asInstanceOf[B], args(2).asInstanceOf[C], args(3).asInstanceOf[D]);
    reactions(id, v, sync, reacts); 
  }
  
}
