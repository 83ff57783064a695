package scala.events.sugarjoin

/**
 * Twenty-two-chord disjunction, the largest arity here: it claims every chord for itself and
 * returns them as a Tuple22.
 */
class Disjunction22[A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V](val c1: Chordx[A], val c2: Chordx[B], val c3: Chordx[C], val c4: Chordx[D], val c5: Chordx[E], val c6: Chordx[F],
    val c7: Chordx[G], val c8: Chordx[H], val c9: Chordx[I], val c10: Chordx[J], val c11: Chordx[K], val c12: Chordx[L], val c13: Chordx[M], val c14: Chordx[N],
    val c15: Chordx[O], val c16: Chordx[P], val c17: Chordx[Q], val c18: Chordx[R], val c19: Chordx[S], val c20: Chordx[T], val c21: Chordx[U], val c22: Chordx[V]) extends Disjunctionx { 

	/**
	 * Disjunctionx reads this list during its construction, and a chord listed twice makes the
	 * second set_disjunction call throw.
	 */
	def chordList = List(c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c15, c16, c17, c18, c19, c20, c21, c22);
	
	def events = (c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c15, c16, c17, c18, c19, c20, c21, c22);
	
}
