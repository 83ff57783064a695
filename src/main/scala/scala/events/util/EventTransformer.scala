package scala.events
package util

import scala.collection.mutable.HashMap
import scala.actors.Actor

import scala.ref.WeakReference

object EventTransformer {
    var handler_id: Int = 0
    def getNewHandlerId: Int = {
        synchronized {
            handler_id = handler_id + 1 
            handler_id
        }
    }
}

trait EventTransformer { this: Actor with EventTransformer =>

    type IdType = Int

    def haltActor(): Unit = { 
        // called when the gateway becomes unused; does nothing by default
    }
    def startActor(): Unit = {
        // called when the gateway becomes used; does nothing by default
    }
        
    

    // number of enabled handlers
    protected var enabled_events: Int = 0

    // a proxy for the source event
    class ProxyEvent[T](val ev: Option[Event[T]]) extends ImperativeEvent[T] {
        /**
         * Registration happens on first access of id, for example from deploy, apply, unregister
         * or toString. A proxy whose id is never read never enters the registry.
         */
        lazy val id = register(this, ev)

        // makes me go... into MY own actor (asynchronous trigger)
        def asyncTrigger[T] = ((arg: T) => EventTransformer.this ! ActorEventMessage(id, arg))

        override def deploy {
            // Enabling first attaches the origin handler and may start the actor through the usage
            // count. The actor is therefore started before the proxy deploys.
            enable(id) // will increment usage
            super.deploy
        }
        
        override def undeploy {
            super.undeploy
            disable(id) // will decrement usage
        }

        def unregister = EventTransformer.this.unregister(id)

        /**
         * Calls the inherited apply, not the override. Forwarding through the override would send
         * a delayed proxy's value back to the actor, and would drop it for a proxy with a source.
         */
        def trigger_by_gateway(arg: T) = super.apply(arg)
        override def apply(arg: T): Unit = {
            if (ev.isEmpty)
                // so that we are non-blocking
                // also means that we may be out-of-sync with the events
                // that are currently firing there, it's inherent
                asyncTrigger[T].apply(arg)
            else 
                Unit // ignored - should be illegal
        }
        override def toString() = this.getClass.getName + "[#" + id + "]"
    }

    // events that are fired onto a gateway are
    // wrapped inside a message and dispatched synchronously
    // type T - the type of argument of the event that is mirrored
    case class ActorEventMessage[T](handler_id: Int, arg: T)

    // dispatch messages (e.g. origin events and handler messages) synchronously
    val dispatchFunction: PartialFunction[Any, Unit]  = {
        case ActorEventMessage(id, arg) => { 
            // NOTE: cannot check here the type because of erasure (!)
            registered_a2e.synchronized(registered_a2e.get(id)) match {
                case Some(handler) => handler.forwardInsideActor(arg)
                case None => /* the handler has been unregistered, ignore */
            }
        }
    }
    // react the events that come to me
    def reactEvent(handler: PartialFunction[Any, Unit]) = 
        // dispatchFunction is tried first, so ActorEventMessage never reaches the caller's
        // handler.
        react(dispatchFunction orElse handler)

    case class RequestHalt()   

    /* ------------------------------------ *
     * Class maintaining the bindings from, *
     *  the source event to the gateway     *
     * ------------------------------------ */
    
    class OriginToActor[T](val id: IdType, val origin_ev: Event[T]) {

        var inputEnabled: Boolean = false

        /**
         * A single stored function, so -= removes exactly the instance that += added.
         */
        lazy val origin_handler = ((arg: T) => EventTransformer.this ! ActorEventMessage(id, arg): Unit) 

        def enable = { // for the moment synchronous
            // The flag makes enable and disable idempotent, so each binding counts at most once in
            // the gateway usage.
            if (!inputEnabled) {
                origin_ev += origin_handler
                inputEnabled = true
                incrementGatewayUsage
            }
        }
        def disable = { // for the moment synchronous 
            if (inputEnabled) {
                origin_ev -= origin_handler
                inputEnabled = false
                decrementGatewayUsage
            }
        }
    }

    // we should start the actor if it has just become used by someone
    // and stop it if it's not enabled any more
    def incrementGatewayUsage(): Unit = synchronized {
        // The actor starts only on the change from 0 to 1 enabled handlers.
        if (enabled_events == 0) {
            startActor
        }
        enabled_events = enabled_events + 1;
    }

    def decrementGatewayUsage(): Unit = synchronized {
        enabled_events = enabled_events - 1
        // The actor halts only on the change from 1 to 0 enabled handlers.
        if (enabled_events == 0) 
            haltActor
    }
    
    /* --------------------------------------- *
     * Class for maintaining the bindings from *
     *  the gateway to the  sink event         *
     * --------------------------------------- */
    
    class ActorToEvent[T](val target: WeakReference[ProxyEvent[T]], val origin_ev: Option[Event[T]] = None) {
        /**
         * Ids come from one global counter, so they are unique across all transformers.
         */
        val id = EventTransformer.getNewHandlerId

        val origin_to_actor = origin_ev match {
            case Some(origin_ev) => Some(new OriginToActor(id, origin_ev))
            case None => None
        }

        // executed on the actor's thread
        // called by the actor itself upon receiving the message
        def forwardInsideActor(arg: Any): Unit = {
            target.get match {
                case Some(t) => t.trigger_by_gateway(arg.asInstanceOf[T]);
                // The proxy was collected, so its binding is dropped and its origin handler is
                // detached.
                case None => EventTransformer.this.unregister(id)
            }
        }

        // with no origin event, the binding itself counts in the gateway usage while enabled
        var enabled = false

        def enable = origin_to_actor match {
            case Some(o2a) => o2a.enable
            case None => if (!enabled) { enabled = true; incrementGatewayUsage }
        }

        def disable = origin_to_actor match {
            case Some(o2a) => o2a.disable
            case None => if (enabled) { enabled = false; decrementGatewayUsage }
        }
    }

    // registered bindings by handler id
    private val registered_a2e = new HashMap[IdType, ActorToEvent[_]] 

    /**
     * The id must still be registered, because HashMap.apply throws NoSuchElementException for an
     * unknown key.
     */
    def enable(id: IdType) = registered_a2e.synchronized(registered_a2e(id).enable)
    
    def disable(id: IdType) = registered_a2e.synchronized(registered_a2e(id).disable)

    def register[T](ev: ProxyEvent[T], origin_ev: Option[Event[T]]) = {
        // A weak reference, so the registry alone does not keep the proxy alive.
        val a2e = new ActorToEvent(new WeakReference(ev), origin_ev);
        registered_a2e.synchronized(registered_a2e.put(a2e.id, a2e));
        a2e.id
    }

    def unregister(id: IdType) = registered_a2e.synchronized {
        registered_a2e.get(id) match {
            case Some(h) => { 
                // Disabling before removal detaches the origin handler and decrements the usage
                // count. An unknown id does nothing.
                h.disable
                registered_a2e.remove(id)
            }
            case None => ()
        }
    }

    /* ------------------------------------------- *
     * Creation of proxies for source events.      *
     * ------------------------------------------- */

    def getProxyEvent[T](ev: Event[T]) = new ProxyEvent(Some(ev)) 
    def getDelayedEvent[T] = new ProxyEvent[T](None) 
}
