/*
 * Seven-event chord whose value type is (A, B, C, D, E, F, G). Chordx.deploy installs
 * receive_trigger on inner, and undeploy removes it. receive_trigger builds that tuple from the
 * seven delivered arguments and calls reactions.
 */
package scala.events.sugarjoin

import scala.events._
import scala.events.disjunctjoin
import scala.collection.mutable.ListBuffer

class Chord7[A,B,C,D,E,F,G](ev1: Event[A], ev2: Event[B], ev3: Event[C], ev4: Event[D], ev5: Event[E], ev6: Event[F], ev7: Event[G]) 
                                  extends Chordx[(A,B,C,D,E,F,G)] { self =>

  /**
   * receive_trigger casts args(6) to G, the type of ev7, so its casts follow this list order.
   */
  val inner = new disjunctjoin.Chord(List(ev1, ev2, ev3, ev4, ev5, ev6, ev7));
  
  protected def receive_trigger(id: Int, args: List[Any], sync: Boolean, reacts: ListBuffer[(()=>Unit, List[Event[_]])]): Unit = {
    val v = (args(0).asInstanceOf[A], args(1).asInstanceOf[B], args(2).asInstanceOf[C], args(3).asInstanceOf[D], 
             args(4).asInstanceOf[E], args(5).asInstanceOf[F], args(6).asInstanceOf[G]);
    reactions(id, v, sync, reacts); 
  }

}
