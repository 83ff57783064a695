/*
 * Eight-chord disjunction: chordList lists c1 to c8 for Disjunctionx to claim and wrap, and events
 * returns them unchanged as an 8-tuple for destructuring.
 */
package scala.events.sugarjoin

class Disjunction8[A,B,C,D,E,F,G,H](val c1: Chordx[A], val c2: Chordx[B], val c3: Chordx[C], val c4: Chordx[D], val c5: Chordx[E], val c6: Chordx[F],
    val c7: Chordx[G], val c8: Chordx[H]) extends Disjunctionx { 

	def chordList = List(c1, c2, c3, c4, c5, c6, c7, c8);
	
	def events = (c1, c2, c3, c4, c5, c6, c7, c8);
	
}
