/*
 * Joins five chords in one disjunction and hands them back as a 5-tuple, keeping their order.
 */
package scala.events.sugarjoin

class Disjunction5[A,B,C,D,E](val c1: Chordx[A], val c2: Chordx[B], val c3: Chordx[C], val c4: Chordx[D], val c5: Chordx[E]) extends Disjunctionx { 

	def chordList = List(c1, c2, c3, c4, c5);
	
	def events = (c1, c2, c3, c4, c5);
	
}
