/*
 * Overloaded factory that builds a disjunction over one to twenty-two chords and returns only the
 * chords, in argument order, as a tuple, or the bare chord when there is one. The Disjunction
 * object itself is not returned. Each chord still reaches it through its disjunction_o field, and
 * that is how Chordx's enable, disable, set_determinism and set_optimized_async find it. Every
 * overload throws IllegalStateException if a chord is passed twice or already belongs to another
 * disjunction.
 */
package scala.events.sugarjoin

object mkDisjunction {
  
  /**
   * A single chord still needs this step: Chordx's enable, disable and determinism methods throw
   * IllegalStateException until the chord has a disjunction.
   */
  def apply[A](c1: Chordx[A]): Chordx[A] = new Disjunction1(c1).events;

  /**
   * val (x, y) = mkDisjunction(c1, c2) binds x to c1 and y to c2, and both then share one
   * disjunction.
   */
  def apply[A, B](c1: Chordx[A],  c2: Chordx[B]): (Chordx[A], Chordx[B]) = new Disjunction2(c1, c2).events;

  /**
   * Passing c1 twice, as in mkDisjunction(c1, c2, c1), throws IllegalStateException on the second
   * set_disjunction call for c1.
   */
  def apply[A, B, C](c1: Chordx[A],  c2: Chordx[B], c3: Chordx[C]): (Chordx[A],  Chordx[B],  Chordx[C]) = new Disjunction3(c1, c2, c3).events;

  /**
   * A Chord2[Int, String] passed as c1 is returned in the first position, typed Chordx[(Int,
   * String)].
   */
  def apply[A, B, C, D](c1: Chordx[A],  c2: Chordx[B], c3: Chordx[C],  c4: Chordx[D]): (Chordx[A],  Chordx[B],  Chordx[C],  Chordx[D]) = 
    new Disjunction4(c1, c2, c3, c4).events;

  /**
   * Five chords: set_disjunction runs for c1, c2, c3, c4 and c5 in that order, and then the inner
   * Disjunction is built over their inner chords.
   */
  def apply[A, B, C, D, E](c1: Chordx[A],  c2: Chordx[B], c3: Chordx[C],  c4: Chordx[D], c5: Chordx[E]): (Chordx[A],  Chordx[B],  Chordx[C],  Chordx[D],  Chordx[E]) = 
    new Disjunction5(c1, c2, c3, c4, c5).events;

  /**
   * If c4 already belongs to another disjunction, this throws after c1 to c3 have been assigned to
   * the new one.
   */
  def apply[A, B, C, D, E, F](c1: Chordx[A],  c2: Chordx[B], c3: Chordx[C],  c4: Chordx[D], c5: Chordx[E], c6: Chordx[F]): (Chordx[A],  Chordx[B],  Chordx[C],  Chordx[D],  Chordx[E],  Chordx[F]) = 
    new Disjunction6(c1, c2, c3, c4, c5, c6).events;

  /**
   * Seven chords: the returned tuple holds the same chord objects that were passed in, now tied to
   * the shared disjunction.
   */
  def apply[A, B, C, D, E, F, G](c1: Chordx[A],  c2: Chordx[B], c3: Chordx[C],  c4: Chordx[D], c5: Chordx[E], c6: Chordx[F], c7: Chordx[G]): (Chordx[A],  Chordx[B],  Chordx[C],  Chordx[D],  Chordx[E],  Chordx[F],  Chordx[G]) = 
    new Disjunction7(c1, c2, c3, c4, c5, c6, c7).events;

  /**
   * Eight chords: set_force_sync and set_force_async on a returned chord still act on that chord's
   * own inner chord, not on the disjunction.
   */
  def apply[A, B, C, D, E, F, G, H](c1: Chordx[A],  c2: Chordx[B], c3: Chordx[C],  c4: Chordx[D], c5: Chordx[E], c6: Chordx[F], c7: Chordx[G], c8: Chordx[H]): 
      (Chordx[A],  Chordx[B],  Chordx[C],  Chordx[D],  Chordx[E],  Chordx[F],  Chordx[G],  Chordx[H]) = 
    new Disjunction8(c1, c2, c3, c4, c5, c6, c7, c8).events;

  /**
   * Nine chords: set_determinism on any returned chord is forwarded to the one disjunction they
   * share, so the call does the same whichever chord is used.
   */
  def apply[A, B, C, D, E, F, G, H, I](c1: Chordx[A],  c2: Chordx[B], c3: Chordx[C],  c4: Chordx[D], c5: Chordx[E], c6: Chordx[F], c7: Chordx[G], 
      c8: Chordx[H], c9: Chordx[I]): 
      (Chordx[A],  Chordx[B],  Chordx[C],  Chordx[D],  Chordx[E],  Chordx[F],  Chordx[G],  Chordx[H], Chordx[I]) = 
    new Disjunction9(c1, c2, c3, c4, c5, c6, c7, c8, c9).events;

  /**
   * Ten chords: calling disable through any returned chord reaches Disjunctionx.disable and so the
   * inner Disjunction built over all ten.
   */
  def apply[A, B, C, D, E, F, G, H, I, J](c1: Chordx[A],  c2: Chordx[B], c3: Chordx[C],  c4: Chordx[D], c5: Chordx[E], c6: Chordx[F], c7: Chordx[G], 
      c8: Chordx[H], c9: Chordx[I], c10: Chordx[J]): 
      (Chordx[A],  Chordx[B],  Chordx[C],  Chordx[D],  Chordx[E],  Chordx[F],  Chordx[G],  Chordx[H], Chordx[I], Chordx[J]) = 
    new Disjunction10(c1, c2, c3, c4, c5, c6, c7, c8, c9, c10).events;

  /**
   * Eleven chords, returned as a Tuple11 whose fields _1 to _11 are c1 to c11.
   */
  def apply[A, B, C, D, E, F, G, H, I, J, K](c1: Chordx[A],  c2: Chordx[B], c3: Chordx[C], c4: Chordx[D], c5: Chordx[E], c6: Chordx[F], c7: Chordx[G], 
      c8: Chordx[H], c9: Chordx[I], c10: Chordx[J], c11: Chordx[K]): 
      (Chordx[A],  Chordx[B],  Chordx[C],  Chordx[D],  Chordx[E],  Chordx[F],  Chordx[G],  Chordx[H], Chordx[I], Chordx[J], Chordx[K]) = 
    new Disjunction11(c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11).events;

  /**
   * Twelve chords: a chord that already has a disjunction, for example one returned by an earlier
   * mkDisjunction call, makes this call throw.
   */
  def apply[A, B, C, D, E, F, G, H, I, J, K, L](c1: Chordx[A],  c2: Chordx[B], c3: Chordx[C], c4: Chordx[D], c5: Chordx[E], c6: Chordx[F], c7: Chordx[G], 
      c8: Chordx[H], c9: Chordx[I], c10: Chordx[J], c11: Chordx[K], c12: Chordx[L]): 
      (Chordx[A],  Chordx[B],  Chordx[C],  Chordx[D],  Chordx[E],  Chordx[F],  Chordx[G],  Chordx[H], Chordx[I], Chordx[J], Chordx[K], Chordx[L]) = 
    new Disjunction12(c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12).events;

  /**
   * Thirteen chords: the inner Disjunction receives c1.inner to c13.inner as one list, in this
   * argument order.
   */
  def apply[A, B, C, D, E, F, G, H, I, J, K, L, M](c1: Chordx[A],  c2: Chordx[B], c3: Chordx[C], c4: Chordx[D], c5: Chordx[E], c6: Chordx[F], c7: Chordx[G], 
      c8: Chordx[H], c9: Chordx[I], c10: Chordx[J], c11: Chordx[K], c12: Chordx[L], c13: Chordx[M]): 
      (Chordx[A],  Chordx[B],  Chordx[C],  Chordx[D],  Chordx[E],  Chordx[F],  Chordx[G],  Chordx[H], Chordx[I], Chordx[J], Chordx[K], Chordx[L], Chordx[M]) = 
    new Disjunction13(c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13).events;

  /**
   * Fourteen chords: get_determinism on any returned chord reads the value from the inner
   * Disjunction of the shared disjunction.
   */
  def apply[A, B, C, D, E, F, G, H, I, J, K, L, M, N](c1: Chordx[A],  c2: Chordx[B], c3: Chordx[C], c4: Chordx[D], c5: Chordx[E], c6: Chordx[F], c7: Chordx[G], 
      c8: Chordx[H], c9: Chordx[I], c10: Chordx[J], c11: Chordx[K], c12: Chordx[L], c13: Chordx[M], c14: Chordx[N]): 
      (Chordx[A],  Chordx[B],  Chordx[C],  Chordx[D],  Chordx[E],  Chordx[F],  Chordx[G],  Chordx[H], Chordx[I], Chordx[J], Chordx[K], Chordx[L], Chordx[M], Chordx[N]) = 
    new Disjunction14(c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14).events;

  /**
   * Fifteen chords: getChordList runs while Disjunctionx is being constructed, so the exceptions
   * for duplicate or already claimed chords come from this new expression.
   */
  def apply[A, B, C, D, E, F, G, H, I, J, K, L, M, N, O](c1: Chordx[A],  c2: Chordx[B], c3: Chordx[C], c4: Chordx[D], c5: Chordx[E], c6: Chordx[F], c7: Chordx[G], 
      c8: Chordx[H], c9: Chordx[I], c10: Chordx[J], c11: Chordx[K], c12: Chordx[L], c13: Chordx[M], c14: Chordx[N], c15: Chordx[O]): 
      (Chordx[A],  Chordx[B],  Chordx[C],  Chordx[D],  Chordx[E],  Chordx[F],  Chordx[G],  Chordx[H], Chordx[I], Chordx[J], Chordx[K], Chordx[L], Chordx[M], Chordx[N], Chordx[O]) = 
    new Disjunction15(c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c15).events;

  /**
   * Sixteen chords, returned as a Tuple16, so a val pattern that destructures it must bind all
   * sixteen elements.
   */
  def apply[A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P](c1: Chordx[A],  c2: Chordx[B], c3: Chordx[C], c4: Chordx[D], c5: Chordx[E], c6: Chordx[F], c7: Chordx[G], 
      c8: Chordx[H], c9: Chordx[I], c10: Chordx[J], c11: Chordx[K], c12: Chordx[L], c13: Chordx[M], c14: Chordx[N], c15: Chordx[O], c16: Chordx[P]): 
      (Chordx[A],  Chordx[B],  Chordx[C],  Chordx[D],  Chordx[E],  Chordx[F],  Chordx[G],  Chordx[H], Chordx[I], Chordx[J], Chordx[K], Chordx[L], Chordx[M], Chordx[N], Chordx[O], Chordx[P]) = 
    new Disjunction16(c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c15, c16).events;

  /**
   * Seventeen chords: a chord of any value type may go in any position, since each position has
   * its own type parameter.
   */
  def apply[A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q](c1: Chordx[A],  c2: Chordx[B], c3: Chordx[C], c4: Chordx[D], c5: Chordx[E], c6: Chordx[F], c7: Chordx[G], 
      c8: Chordx[H], c9: Chordx[I], c10: Chordx[J], c11: Chordx[K], c12: Chordx[L], c13: Chordx[M], c14: Chordx[N], c15: Chordx[O], c16: Chordx[P], c17: Chordx[Q]): 
      (Chordx[A],  Chordx[B],  Chordx[C],  Chordx[D],  Chordx[E],  Chordx[F],  Chordx[G],  Chordx[H], Chordx[I], Chordx[J], Chordx[K], Chordx[L], Chordx[M], Chordx[N], Chordx[O], Chordx[P], Chordx[Q]) = 
    new Disjunction17(c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c15, c16, c17).events;

  /**
   * Eighteen chords: the result leaves out the disjunction object, so later control goes through
   * the forwarding methods of the returned chords.
   */
  def apply[A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R](c1: Chordx[A],  c2: Chordx[B], c3: Chordx[C], c4: Chordx[D], c5: Chordx[E], c6: Chordx[F], c7: Chordx[G], 
      c8: Chordx[H], c9: Chordx[I], c10: Chordx[J], c11: Chordx[K], c12: Chordx[L], c13: Chordx[M], c14: Chordx[N], c15: Chordx[O], c16: Chordx[P], c17: Chordx[Q], 
      c18: Chordx[R]): 
      (Chordx[A],  Chordx[B],  Chordx[C],  Chordx[D],  Chordx[E],  Chordx[F],  Chordx[G],  Chordx[H], Chordx[I], Chordx[J], Chordx[K], Chordx[L], Chordx[M], Chordx[N], Chordx[O], Chordx[P],
       Chordx[Q], Chordx[R]) = 
    new Disjunction18(c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c15, c16, c17, c18).events;

  /**
   * Nineteen chords: set_optimized_async called on any returned chord is forwarded to the inner
   * Disjunction of the shared disjunction.
   */
  def apply[A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S](c1: Chordx[A],  c2: Chordx[B], c3: Chordx[C], c4: Chordx[D], c5: Chordx[E], c6: Chordx[F], c7: Chordx[G], 
      c8: Chordx[H], c9: Chordx[I], c10: Chordx[J], c11: Chordx[K], c12: Chordx[L], c13: Chordx[M], c14: Chordx[N], c15: Chordx[O], c16: Chordx[P], c17: Chordx[Q], 
      c18: Chordx[R], c19: Chordx[S]): 
      (Chordx[A],  Chordx[B],  Chordx[C],  Chordx[D],  Chordx[E],  Chordx[F],  Chordx[G],  Chordx[H], Chordx[I], Chordx[J], Chordx[K], Chordx[L], Chordx[M], Chordx[N], Chordx[O], Chordx[P],
       Chordx[Q], Chordx[R], Chordx[S]) = 
    new Disjunction19(c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c15, c16, c17, c18, c19).events;

  /**
   * Twenty chords: element i of the tuple is exactly argument ci, so _20 is c20.
   */
  def apply[A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T](c1: Chordx[A],  c2: Chordx[B], c3: Chordx[C], c4: Chordx[D], c5: Chordx[E], c6: Chordx[F], c7: Chordx[G], 
      c8: Chordx[H], c9: Chordx[I], c10: Chordx[J], c11: Chordx[K], c12: Chordx[L], c13: Chordx[M], c14: Chordx[N], c15: Chordx[O], c16: Chordx[P], c17: Chordx[Q], 
      c18: Chordx[R], c19: Chordx[S], c20: Chordx[T]): 
      (Chordx[A],  Chordx[B],  Chordx[C],  Chordx[D],  Chordx[E],  Chordx[F],  Chordx[G],  Chordx[H], Chordx[I], Chordx[J], Chordx[K], Chordx[L], Chordx[M], Chordx[N], Chordx[O], Chordx[P],
       Chordx[Q], Chordx[R], Chordx[S], Chordx[T]) = 
    new Disjunction20(c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c15, c16, c17, c18, c19, c20).events;

  /**
   * Twenty-one chords: c21 is claimed last, so an exception on it leaves the twenty earlier chords
   * already assigned to this disjunction.
   */
  def apply[A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U](c1: Chordx[A],  c2: Chordx[B], c3: Chordx[C], c4: Chordx[D], c5: Chordx[E], c6: Chordx[F], c7: Chordx[G], 
      c8: Chordx[H], c9: Chordx[I], c10: Chordx[J], c11: Chordx[K], c12: Chordx[L], c13: Chordx[M], c14: Chordx[N], c15: Chordx[O], c16: Chordx[P], c17: Chordx[Q], 
      c18: Chordx[R], c19: Chordx[S], c20: Chordx[T], c21: Chordx[U]): 
      (Chordx[A],  Chordx[B],  Chordx[C],  Chordx[D],  Chordx[E],  Chordx[F],  Chordx[G],  Chordx[H], Chordx[I], Chordx[J], Chordx[K], Chordx[L], Chordx[M], Chordx[N], Chordx[O], Chordx[P],
       Chordx[Q], Chordx[R], Chordx[S], Chordx[T], Chordx[U]) = 
    new Disjunction21(c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c15, c16, c17, c18, c19, c20,
        c21).events;

  /**
   * Twenty-two chords is the widest overload, matching Tuple22, the largest tuple class in the
   * Scala 2 standard library.
   */
  def apply[A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V](c1: Chordx[A],  c2: Chordx[B], c3: Chordx[C], c4: Chordx[D], c5: Chordx[E], c6: Chordx[F], c7: Chordx[G], 
      c8: Chordx[H], c9: Chordx[I], c10: Chordx[J], c11: Chordx[K], c12: Chordx[L], c13: Chordx[M], c14: Chordx[N], c15: Chordx[O], c16: Chordx[P], c17: Chordx[Q], 
      c18: Chordx[R], c19: Chordx[S], c20: Chordx[T], c21: Chordx[U], c22: Chordx[V]): 
      (Chordx[A],  Chordx[B],  Chordx[C],  Chordx[D],  Chordx[E],  Chordx[F],  Chordx[G],  Chordx[H], Chordx[I], Chordx[J], Chordx[K], Chordx[L], Chordx[M], Chordx[N], Chordx[O], Chordx[P],
       Chordx[Q], Chordx[R], Chordx[S], Chordx[T], Chordx[U], Chordx[V]) = 
    new Disjunction22(c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c15, c16, c17, c18, c19, c20,
        c21, c22).events;
}
