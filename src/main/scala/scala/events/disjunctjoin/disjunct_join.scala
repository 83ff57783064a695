/*
 * Implements join patterns over events. A Disjunction groups Chords, and each Chord fires once
 * every one of its events has a pending message. Each distinct event gets one InEvent receiver,
 * which queues messages and keeps each chord's bitmask of non-empty receivers current. An arriving
 * message is queued, sets chord bits through Disjunction.tryInc, then triggers
 * Disjunction.receive, which picks a complete chord, takes one message from each of its receivers
 * and runs it. A synchronous sender that finds no match parks in a ThreadStore until a chord hands
 * it the work or its receiver is disabled.
 */
package scala.events
package disjunctjoin

import scala.collection.immutable.HashMap
import scala.collection.immutable.Queue
import scala.collection.mutable
import scala.collection.mutable.ListBuffer

/**
 * Global debug switch plus an id counter; get_id is synchronized, so ids stay unique across
 * threads and start at 1.
 */
object ThreadStore{
  private var _debug: Boolean = false
  def debug = _debug
  def set_debug(debug_flag: Boolean){
    _debug = debug_flag
  } 

  private var id = 0
  def get_id = synchronized { id += 1 ; id }
}

/**
 * Parks one synchronous sender until a matching chord hands it a task or it is abandoned. abort
 * also means the store is finished: it is set after a task has run, so a later enter returns at
 * once.
 */
class ThreadStore(val inEvent: InEvent[_]) {
  val id = ThreadStore.get_id
  /**
   * Recorded at construction so that only the sending thread that created the store may call
   * enter.
   */
  val creator = Thread.currentThread()
  var task: Option[() => Unit] = None
  var containing = false
  var abort = false

  /**
   * Runs on the sender. It marks itself parked and waits, rechecking every second, until a task
   * arrives or abort is set. It then runs the task in its own thread and sets abort so that no
   * later wake-up runs anything.
   */
  def enter {
    if (Thread.currentThread() == creator){
      if(ThreadStore.debug) println(this + " entered")
      synchronized {
        containing = true
        while (task.isEmpty && !abort) {
          wait(1000);
        }
        if(abort){
          if(ThreadStore.debug) println(this + " aborted")
        } 
        else task match {
        case None =>
        case Some(tsk) => {
          tsk();
          if(ThreadStore.debug) println(this + " woke up to execute")
        }
      }
      containing = false
      abort = true
      }
      
    } else throw new IllegalStateException("Storing another thread than my creator")
  }

  /**
   * If the creator is parked in enter, the task is handed over and run on that thread. Otherwise
   * the caller runs it at once, for example when the sender completes a chord inside its own
   * receive call before reaching enter; abort then makes that later enter return immediately.
   */
  def setTask(tsk: () => Unit){
    synchronized{
      if (containing) {
        task = Some(tsk); notifyAll()
      }
      else{
        tsk(); if(ThreadStore.debug) println(this + " executed by same thread"); abort = true
      } 
    }
  }

  /**
   * Wakes a parked creator without a task. The unlocked abort check only skips redundant wake-ups.
   */
  def abandon() { if(!abort){if(ThreadStore.debug) println(this + " abandoned"); synchronized { abort = true; notifyAll() } }} 

  override def toString() = "ThreadStore["+id+" for "+inEvent.id+"]{"+(! task.isEmpty)+"} "+creator +" "+ Thread.currentThread()
}

/* InEvent[T] is EventNode[T] is  Event[T]*/
object InEvent{
  private var _debug: Boolean = false
  def debug = _debug
  def set_debug(debug_flag: Boolean){
    _debug = debug_flag
  }  
  private var id = 0
  def get_id = synchronized { id += 1 ; id }

  /**
   * Events listed here get the counting InNullaryAsyncEvent receiver instead of a message queue.
   * create consults the list only while a Disjunction builds its receiver tables, which happens
   * during its constructor, so marking must come first.
   */
  val marked  = new ListBuffer[Event[_]]
  def markNullaryAsync(ev: Event[Unit])   =   marked += ev
  def unMarkNullaryAsync(ev: Event[Unit]) =   marked -= ev

  def create[T](disjunction: Disjunction, ev: Event[T], idx: Int): InEvent[T] = {
    if (marked.contains(ev)) new InNullaryAsyncEvent(disjunction, ev, idx)
    else new InEvent(disjunction, ev, idx)
  }
}
//the third parameter is this receiver's index in the disjunction's lookup tables
class InEvent[T](val disjunction: Disjunction, val ev: Event[T], val idx: Int) extends EventNode[T] {

  val id = InEvent.get_id
  /**
   * Pending messages in arrival order, each paired with the sender's ThreadStore when it was sent
   * synchronously, or None.
   */
  private var q = Queue[(T, Option[ThreadStore])]()
  private var enabled = false
  private var optimize_async = true

  /**
   * Read without locking by isEmpty and by the chord-bit checks in Disjunction.tryDec.
   */
  private var cachedIsEmpty : Boolean = true
  private var len : Int = 0
  def length = synchronized(len)
  def isEmpty() : Boolean = cachedIsEmpty 
  protected def setIsEmpty(flag: Boolean){
    cachedIsEmpty = flag
  }


  /**
   * Reaction attached to ev. Synchronous messages, and asynchronous ones when optimize_async is
   * off, pass through the inherited reactions with a single reaction that enqueues. Optimized
   * asynchronous messages are enqueued directly.
   */
  def add(id: Int, msg: T, sync: Boolean, reacts: ListBuffer[(()=>Unit, Trace)]) = {
      if(InEvent.debug) println(this + "  received id :"+ id + " msg:" + msg + "  sync="+ sync)

      if(sync){

      _reactions.clear; _reactions += { m => enqueueEvent(m, sync) }
      reactions(id, msg, sync, reacts)
    } 
      else
        if (get_optimized_async) enqueueEvent(msg,sync)
        else{
          _reactions.clear; _reactions += { m => enqueueEvent(m, sync) }
          reactions(id, msg, sync, reacts)
        }
  }

  /**
   * Queues the message, updates chord bits, and then tries to match. A synchronous sender gets a
   * ThreadStore, which it parks in when nothing matches.
   */
  def enqueueEvent(msg: T, sync: Boolean) {

      val tstore = if (sync) Some(new ThreadStore(this)) else None
      if(InEvent.debug) println(this + "  add to queue :" + msg + "  sync=" + sync)
      disjunction.synchronized { synchronized {
        q = q.enqueue(msg, tstore)
        len +=1
        // Only the empty-to-one transition sets bits: going from 0 to 1 calls tryInc, while going
        // from 1 to 2 does not, since the bits are already set.
        if(length == 1){
          setIsEmpty(false)
          disjunction.tryInc(this)
        } 
      } }
      // Matching runs after both locks are released, so the chord body started by exec never runs
      // under this receiver's lock.
      val handled = disjunction.receive(this)
      if (!handled & sync) tstore match {
        case None => throw new IllegalStateException("Sync and no threadStore!")
        case Some(ts) => ts.enter
      }
  }

  /**
   * Lock order is disjunction first, then receiver: every caller already holds the disjunction
   * lock here, as enqueueEvent, receive and disable take it first. Bits are cleared only once the
   * queue is empty again.
   */
  def get() : Option[(T, Option[ThreadStore])] = {
    synchronized {
      if (isEmpty) return None
      disjunction.synchronized {
        val (elm, newQ) = q.dequeue
        q = newQ
        len -= 1
        val result = Some(elm)
        if(length == 0){
          setIsEmpty(true)
        } 
        // tryDec clears bits only when the queue is now empty, so messages left behind keep chords
        // armed.
        disjunction.tryDec(this)
        result
      }
    }
  }

  /**
   * Walks the receiver list recursively, holding each receiver's lock in turn and returning Nil as
   * soon as one is empty. At the last receiver it runs every collected getter, so one message is
   * taken from each receiver only when all have data.
   */
  def synGet(lst: List[InEvent[_]], collectors: List[() => Option[Tuple2[_, Option[ThreadStore]]]]): List[Tuple2[_, Option[ThreadStore]]] = {

    val getter = () => { get() }
    val newCollectors = getter :: collectors

    synchronized {
      val nxt = if (lst.isEmpty) null else lst.head
      val tail = if (lst.isEmpty) Nil else lst.tail

      if (length == 0) return Nil;
      if (!lst.isEmpty){
        if (nxt.isEmpty) return Nil;
        return nxt.synGet(tail, newCollectors)
      } else {
        // newCollectors holds getters in reverse order, and prepending undoes that. For receivers
        // A, B, C the getters run C, B, A, and the result is [A, B, C], matching the chord's event
        // order.
        val arg_set = (List[Option[Tuple2[_, Option[ThreadStore]]]]() /: newCollectors) {
          (z, x) => x() :: z
        }
        return (arg_set map {
          case Some(e) => e
          case None => throw new IllegalStateException("not all chords have data? " + collectors.length+" "+arg_set)
        })
      }
    }
  }

  // One function value, so that undeploy removes the very function that deploy added.
  private val adder = add _

  /**
   * Subscribes adder to ev so that each emitted message reaches add.
   */
  def deploy {
    ev += adder
  }

  def undeploy {
    ev -= adder
  }

  /**
   * Idempotent: a receiver already enabled is not subscribed twice.
   */
  def enable() {
    if (!enabled) {
      deploy; enabled = true
    }
  }
  
  def get_optimized_async() = optimize_async
  def set_optimized_async(flag: Boolean){
    optimize_async = flag
  } 

  /**
   * Unsubscribes, then drains the queue under both locks. Each parked synchronous sender is
   * abandoned so that its thread returns from enter.
   */
  def disable() {
    if (enabled) disjunction.synchronized { synchronized {
      undeploy
      var i = 0
      while (i == 0) {
        get() match {
          case None => i = 1
          case Some((_, Some(ts))) => ts.abandon()
          case Some((_, None)) =>
        }
      }
      enabled = false
    } }
  }

  override def toString() = "InEvent[" + disjunction.id + "@" + definer + ";" + id + ",idx:"+idx+"]{" + length + "}"
}

/**
 * Receiver for events marked nullary-async. It keeps only a count, not a queue, and rejects
 * synchronous sends.
 */
class InNullaryAsyncEvent[T](disjunction: Disjunction, ev: Event[T], idx: Int) extends InEvent[T](disjunction, ev, idx) {
  private var queueLength : Int = 0
  override def length = queueLength

  override def add(id: Int, msg: T, sync: Boolean, reacts: ListBuffer[(()=>Unit, Trace)]) = {
    if (sync) throw new IllegalStateException(" " + this + " received a synchronous event!! " + msg)
    else {
      if (get_optimized_async) enqueueEvent(msg,sync)
      else {
        _reactions.clear; _reactions += { m => enqueueEvent(m, false) }
        reactions(id, msg, false, reacts)
      }
    }
  }

  /**
   * Set from the first message received and never cleared, so every later get returns that same
   * value.
   */
  var arg: Option[T] = None

  override def enqueueEvent(msg: T, sync: Boolean) {
    if(InEvent.debug) println(this + "  add to queue :" + msg + "  sync=" + sync)
    val tstore = if (sync) Some(new ThreadStore(this)) else None

    disjunction.synchronized { synchronized {
      queueLength +=1
      if(length == 1){
        
        setIsEmpty(false) 
          disjunction.tryInc(this)      
        arg match {
          case None => { arg = Some(msg) }
          case Some(_) =>
        }
      } 
    } }
    val handled = disjunction.receive(this)
    if (!handled && sync) {
      tstore match {
        case Some(_) => throw new IllegalStateException(" " + this + " received a synchronous event!! " + msg)
        case None =>
          throw new IllegalStateException("Sync (NullaryAsync!) and no threadStore!")
      }
    }
  }

  /**
   * Decrements the count and returns arg with no ThreadStore. Bits are cleared through tryDec once
   * the count reaches zero.
   */
  override def get(): Option[(T, Option[ThreadStore])] = {
    synchronized {
      if (isEmpty) return None
      disjunction.synchronized {
        queueLength -= 1        
        if(length == 0){
          setIsEmpty(true) 
          
        } 
        disjunction.tryDec(this)
        new Some(( arg.get, None))
      }
    }
  }

   override def toString() = "InNullaryAsyncEvent[" + disjunction.id + "@" + definer + ";" + id + ",idx:"+idx+"]{" + length + "}"
  
}

object Chord {

  private var id = 0
  def get_id = synchronized { id += 1 ; id }


  private var _debug: Boolean = false
  def debug = _debug
  def set_debug(debug_flag: Boolean){
    _debug = debug_flag  
  }  
}

/**
 * An event that fires with the list of one message per listed event. Its bitmask tracks which of
 * those events currently have pending messages.
 */
class Chord(val events: List[Event[_]]) extends ImperativeAsyncEvent[List[_]] {
  val id = Chord.get_id

  private var force_sync  : Boolean = false 
  private var force_async : Boolean = false
  private var enabled     : Boolean = false

  var disjunction: Option[Disjunction] = None

  // each event gets one bit; ev2val holds (mask to set the bit, mask to clear it)
  val (ev2bit, ev2val) = {
    var mp_bit: HashMap[Event[_], Int] = HashMap.empty
    var mp_val: HashMap[Event[_], Tuple2[Int, Int]] = HashMap.empty

    // Positions count down: for events [a, b, c], a gets bit 2 (set mask 4, clear mask ~4), b gets
    // bit 1 (mask 2) and c gets bit 0 (mask 1). max is then 7.
    var pos = events.length
    (events) foreach { x =>
      pos -= 1; mp_bit += (x -> pos)

      val value = 1 << pos
      mp_val += (x -> Tuple2(value, ~value));
    }
    (mp_bit, mp_val)
  }

  // all bits set means every event of the chord has a pending message
  val max = (1 << (events.length)) - 1
  var bitmask = 0;
  def noMissingEvents: Boolean = { (max == bitmask)}
  /**
   * idx must be the disjunction's index of one of this chord's own events, because idx2val holds
   * entries only for those.
   */
  def tryInc(idx: Int) {
    bitmask |= idx2val(idx)._1
  }
  def tryDec(idx: Int) {
    bitmask &= idx2val(idx)._2
  }

  /**
   * Receivers in the same order as events; requires the disjunction to be set first.
   */
  lazy val eventReceivers = events map { ev =>
    disjunction match {
      case Some(p) => p.event2receiver(ev)
      case None    => throw new IllegalStateException("No disjunction specified yet")
    }
  }

  /**
   * Re-indexes ev2val by the disjunction's event indices. The array is sized for all events of the
   * disjunction, but only this chord's events are filled.
   */
  lazy val idx2val: Array[(Int, Int)] = {

    disjunction match {
      case Some(p) => {
        val arr: Array[(Int, Int)] = new Array(p.ev2idx.size);
        (ev2val.keys) foreach (ev => arr(p.ev2idx(ev)) = ev2val(ev))
        arr
      }
      case None => throw new IllegalStateException("No disjunction specified yet")
    }
  }

  /**
   * Splits the synGet result into values, one per event in order, and ThreadStores, only for
   * synchronous messages. Both lists are empty if some receiver was drained concurrently.
   */
  def getArgs_and_ThreadStores: (List[Any], List[ThreadStore]) = {
    val gts = eventReceivers.head.synGet(eventReceivers.tail, List())

    (gts :\ (List[Any](), List[ThreadStore]())) {
      (x, z) =>
        x match {
          case (v, None) => (v :: z._1, z._2)
          case (v, Some(ts)) => (v :: z._1, ts :: z._2)
        }
    }
  }

  
  /**
   * A chord may join only one disjunction; a second attempt throws.
   */
  def setDisjunction(d: Disjunction){
    this.synchronized{ 
      disjunction match{
        case None => disjunction = Some(d)
        case Some(p) =>     throw new IllegalStateException("Changing the disjunction for a Chord is not allowed")
   
      }
    }
  }

  /**
   * With no synchronous senders, the chord triggers on the current thread, synchronous only if
   * force_sync is set. Otherwise it defaults to synchronous, unless force_async is set. The work
   * goes to the first sender's store, and every store is abandoned after triggering, so the other
   * senders stay blocked until the chord has run.
   */
  def exec(args: List[_], tss: List[ThreadStore]): Unit = {
      if(tss.isEmpty){
        val sync  =   force_sync
        if (Chord.debug) println(this + " matches (" + (("" /: args)(_ + _.toString() + ",")) + ") [#sync=" + tss.length + "] sync:" + sync)
        if(enabled) triggerEvent(args, sync)    
      }
      else{
        val sync  =   !force_async
        val ts    =   tss.head
        if (Chord.debug) println(this + " matches (" + (("" /: args)(_ + _.toString() + ",")) + ") [#sync=" + tss.length + "] sync:" + sync)
      
        ts.setTask(()=>{ 
          if(enabled)triggerEvent(args, sync)
          tss.foreach(t =>t.abandon)
        })
      }   
    }

  
  /**
   * The two flags exclude each other, and the result tells whether the request took effect. For
   * example, with force_async true, set_force_sync(true) leaves force_sync false and returns
   * false.
   */
  def set_force_sync(a: Boolean): Boolean = {force_sync  = !force_async && a; force_sync  == a}
  def set_force_async(a: Boolean): Boolean = {force_async = !force_sync  && a; force_async == a}

  override def undeploy {
    haltAsync
    super.undeploy
  }
  
  def disjunction_id = disjunction match {case None => "?" case Some(x) => x.id } 
  override def toString()  = "Chord["+disjunction_id+'@'+definer+";"+id+"]("+((""  /: events)(_ +_ .toString() + " ")   )+")"

  def enable(){
    if(!enabled){ enabled = true}
  }
  def disable(){
    if(enabled) { enabled = false} 
  }
  /**
   * Debug text listing each receiver's emptiness and length, then bitmask/max.
   */
  def state = (""  /: eventReceivers)( (z, x) => z + " "+x+">"+(! x.isEmpty) + "{" + x.length + "}" ) +"  "+bitmask+ "/"+max
}

object Disjunction {
  private var id = 0
  def get_id = synchronized { id += 1 ; id }


  private var _debug: Boolean = false
  def debug = _debug
  def set_debug(debug_flag: Boolean){
    _debug = debug_flag
  }
  
}

/**
 * Owns its chords, builds one receiver per distinct event, and enables everything during
 * construction.
 */
class Disjunction(val chords: List[Chord]) {
  
  /**
   * File and line of the first stack frame after the last scala.events frame, normally the code
   * that built this disjunction.
   */
  protected val definer = {
    val t = Thread.currentThread().getStackTrace.toList
    val sf = t.lastIndexWhere{x => x.getClassName().startsWith("scala.events")} +1
    t(sf).getFileName+":"+t(sf).getLineNumber
  }

  val id = Disjunction.get_id
  private var deterministic: Boolean = false
  
  def set_determinism(flag: Boolean){deterministic = flag}
  def get_determinism = deterministic 
  
  def set_optimized_async(flag: Boolean){ evReceivers.foreach(rec => rec.set_optimized_async(flag)) }

  /**
   * Maps each event to every chord that uses it, and attaches this disjunction to each chord. A
   * chord already attached elsewhere makes construction throw.
   */
  val event2chords = {
    val ev2chords = mutable.HashMap[Event[_], List[Chord]]()
    chords foreach { ch =>
      if (ch == null) throw new RuntimeException("null chord? " + chords)
      ch.events foreach { ev =>
        if (ev == null) throw new RuntimeException("null event? " + ch.events)
        var m = if (ev2chords.contains(ev)) ev2chords(ev) else List()
        ev2chords(ev) = ch :: m
      }
      ch.setDisjunction(this)
    }
    ev2chords.toMap
  }
  
  /**
   * Under the disjunction lock, it repeatedly picks a complete chord among those that use this
   * receiver and collects its arguments. The chord is then executed after the lock is released,
   * and true is returned if one fired.
   */
  def receive[T](eventH: InEvent[T]) = {
    val eventChords     = idx2chords(eventH.idx)
    
    var triggeredChord: Chord = null
    var args: Tuple2[List[_],List[ThreadStore]] = null
    
    var resolved              = false
    
    synchronized {
      while (!resolved){
          triggeredChord = null
          args = null
          val candidates = eventChords filter { chrd =>
            chrd.noMissingEvents
          }
          chooseChord(candidates) match {
            case None => { triggeredChord = null; args = null; resolved = true}
            case Some(c) =>{
              triggeredChord =c
              args = triggeredChord.getArgs_and_ThreadStores
              // An empty argument list means a receiver emptied between the bit check and synGet.
              // The loop retries with freshly computed candidates.
              if (!args._1.isEmpty) resolved = true
            }
          }
      }
    }
   
    val arg_set = if (args != null) args._1 else List()
    val ts_set  = if (args != null) args._2 else List()
    
    if (triggeredChord != null && args != null){
      triggeredChord.exec(arg_set,ts_set)
      if (Disjunction.debug) println(this + " match, result event was triggered")
      true
    }   
    else{
      if (Disjunction.debug) println(this + " no match")
      false
    } 
  }
  
  
  /**
   * Deterministic mode takes the first candidate; otherwise one is picked uniformly at random.
   */
  def chooseChord(candidates: List[Chord]): Option[Chord] = {
    val len = candidates.length
    if (len == 0) None else if (len == 1) Some(candidates.head) else {
      if (get_determinism) Some(candidates.head) else{
        val choice = scala.util.Random.nextInt(len)
        Some(candidates(choice))
      }
    }
  }
  /**
   * Sets the event's bit in every chord that uses it, but only when the receiver has just reached
   * length 1.
   */
  def tryInc[T](inEv: InEvent[T]){
    synchronized{
       if(inEv.length == 1){
         val idx = inEv.idx
         (idx2chords(idx)) foreach { crd =>crd.tryInc(idx)}
      }
    }
  }
  /**
   * Clears the event's bit only when the receiver has become empty.
   */
  def tryDec[T](inEv: InEvent[T]){
    synchronized{
      if(inEv.isEmpty){
        val idx = inEv.idx
        (idx2chords(idx)) foreach { crd =>crd.tryDec(idx)}
      }
    }
  }
  
  def event(p: Int): Chord = chords(p)

  
  /**
   * Built on first use. It gives each distinct event an index from 0 upward, in the map's key
   * order, and fills five lookup tables keyed by event or index.
   */
  private lazy val receiverTables = {
    var receivers: List[InEvent[_]] = List()
    var event2receiver: HashMap[Event[_], InEvent[_]] = new HashMap
    val idx2receiver: Array[InEvent[_]] = new Array(event2chords.size) 
    val idx2chords : Array[List[Chord]] = new Array(event2chords.size)
    var ev2idx :HashMap[Event[_], Int] = new HashMap
    var idx = 0
    event2chords.keys foreach { case e =>
      val rec = InEvent.create(this, e, idx)
      receivers ::= rec
      event2receiver += (e -> rec)
      ev2idx += (e -> idx)
      idx2receiver(idx) = rec

      idx2chords(idx) = event2chords(e)
      idx += 1
    }
 
    (receivers, event2receiver, idx2receiver, idx2chords, ev2idx)
  }
  
  lazy val evReceivers      :     List[InEvent[_]]                   = receiverTables._1
  lazy val event2receiver   : HashMap[Event[_], InEvent[_]] = receiverTables._2
  lazy val idx2receiver     :     Array[InEvent[_]]                  = receiverTables._3
  lazy val idx2chords       :     Array[List[Chord]]                 = receiverTables._4
  lazy val ev2idx           : HashMap[Event[_], Int]        = receiverTables._5 

  

  
  var enabled = false
  
  /**
   * Chords are disabled first, then receivers are drained, which releases parked senders.
   */
  def disable(){
    if(enabled){
      if (Disjunction.debug) println(this + " disabled")
      enabled = false
      chords foreach{case ch => ch.disable};  
      evReceivers foreach(receiver =>receiver.disable())
      
    }
  }
  /**
   * Chords are enabled before receivers subscribe, so early messages find enabled chords.
   */
  def enable(){
    if(!enabled){
      if (Disjunction.debug) println(this + " enabled")
    
      chords foreach{case ch => ch.enable};  
      evReceivers foreach(receiver =>receiver.enable())
      enabled = true
    }
  }  
  // Runs during construction after event2chords is built, which also forces the receiver tables to
  // be created.
  enable()
  
  override def toString()  = "Disjunction["+id+"@"+definer+"]("+((""  /: chords)(_ +_.toString() + " ")   )+")"


  
}
