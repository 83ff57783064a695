/*
 * Five-event chord that hands reactions an (A, B, C, D, E) tuple built from the first five entries
 * of the argument list that receive_trigger is given.
 */
package scala.events.sugarjoin

import scala.events._
import scala.events.disjunctjoin
import scala.collection.mutable.ListBuffer

class Chord5[A,B,C,D,E](ev1: Event[A], ev2: Event[B], ev3: Event[C], ev4: Event[D], ev5: Event[E]) extends Chordx[(A,B,C,D,E)] { self =>
  
  val inner = new disjunctjoin.Chord(List(ev1, ev2, ev3, ev4, ev5));
  
  protected def receive_trigger(id: Int, args: List[Any], sync: Boolean, reacts: ListBuffer[(()=>Unit, List[Event[_]])]): Unit = {
    // An args list shorter than five makes List.apply throw IndexOutOfBoundsException before
    // reactions runs.
    val v = (args(0).asInstanceOf[A], args(1).asInstanceOf[B], args(2).asInstanceOf[C], args(3).asInstanceOf[D], 
             args(4).asInstanceOf[E]);
    reactions(id, v, sync, reacts); 
  }
  
}
