/*
 * Seven-chord disjunction: Disjunctionx marks each chord in chordList as owned by this object, and
 * events hands the chords back as a 7-tuple.
 */
package scala.events.sugarjoin

class Disjunction7[A,B,C,D,E,F,G](val c1: Chordx[A], val c2: Chordx[B], val c3: Chordx[C], val c4: Chordx[D], val c5: Chordx[E], val c6: Chordx[F],
    val c7: Chordx[G]) extends Disjunctionx { 

	def chordList = List(c1, c2, c3, c4, c5, c6, c7);
	
	def events = (c1, c2, c3, c4, c5, c6, c7);
	
}
