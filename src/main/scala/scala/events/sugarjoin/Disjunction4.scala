/*
 * Groups four chords in one disjunction, and events returns them as a 4-tuple in argument order.
 */
package scala.events.sugarjoin

class Disjunction4[A,B,C,D](val c1: Chordx[A], val c2: Chordx[B], val c3: Chordx[C], val c4: Chordx[D]) extends Disjunctionx { 

	def chordList = List(c1, c2, c3, c4);
	
	def events = (c1, c2, c3, c4);
	
}
