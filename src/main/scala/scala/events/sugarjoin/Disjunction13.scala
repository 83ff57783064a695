/*
 * Thirteen-chord disjunction: construction claims each chord for this object and wraps their inner
 * chords, in list order, in one Disjunction.
 */
package scala.events.sugarjoin

class Disjunction13[A,B,C,D,E,F,G,H,I,J,K,L,M](val c1: Chordx[A], val c2: Chordx[B], val c3: Chordx[C], val c4: Chordx[D], val c5: Chordx[E], val c6: Chordx[F],
    val c7: Chordx[G], val c8: Chordx[H], val c9: Chordx[I], val c10: Chordx[J], val c11: Chordx[K], val c12: Chordx[L], val c13: Chordx[M] ) extends Disjunctionx { 

	def chordList = List(c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13);
	
	/**
	 * Returns the chords themselves, not new objects.
	 */
	def events = (c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13);
	
}
