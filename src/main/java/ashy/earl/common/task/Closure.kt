/*
 * Adapts Kotlin lambdas of zero to five parameters into the library's Closure types and optionally
 * schedules them on a MessageLoop. Each arity has four entry points: bind only wraps the lambda
 * and its arguments, while execute, executeDelay and executeAt wrap it and then pass the closure
 * to postTask, postTaskDelayed or postTaskAtTime. The arguments are captured at call time and
 * stored in the KotlinClosureN, so the lambda later runs with those values unless setParams
 * replaces them. reply attaches a two-argument callback to an existing closure.
 */
package ashy.earl.common.task

import ashy.earl.common.closure.Closure
import ashy.earl.common.closure.Closure2

/**
 * Wraps without posting, so the caller decides when and where the returned closure runs.
 */
public fun <R> bind(f: () -> R): KotlinClosure0<R>
{
    return KotlinClosure0(f)
}

/**
 * The cast back to the concrete closure type checks only the erased class, so a postTask return
 * that is not a KotlinClosure0 would throw ClassCastException here.
 */
public fun <R> MessageLoop.execute(f: () -> R): KotlinClosure0<R>
{
    @Suppress("UNCHECKED_CAST")
    return postTask(KotlinClosure0(f)) as KotlinClosure0<R>
}

/**
 * delay is passed unchanged to postTaskDelayed, which decides its unit and how zero or negative
 * values are handled.
 */
public fun <R> MessageLoop.executeDelay(delay: Long, f: () -> R): KotlinClosure0<R>
{
    @Suppress("UNCHECKED_CAST")
    return postTaskDelayed(KotlinClosure0(f), delay) as KotlinClosure0<R>
}

/**
 * atTime is an absolute time for postTaskAtTime, unlike the relative delay of executeDelay.
 */
public fun <R> MessageLoop.executeAt(atTime: Long, f: () -> R): KotlinClosure0<R>
{
    @Suppress("UNCHECKED_CAST")
    return postTaskAtTime(KotlinClosure0(f), atTime) as KotlinClosure0<R>
}

/**
 * From arity one on, p1 is captured by reference now, so a mutable object is seen in whatever
 * state it has when the closure runs.
 */
public fun <P1, R> bind(f: (P1) -> R, p1: P1): KotlinClosure1<P1, R>
{
    return KotlinClosure1(f, p1)
}

public fun <P1, R> MessageLoop.execute(f: (P1) -> R, p1: P1): KotlinClosure1<P1, R>
{
    @Suppress("UNCHECKED_CAST")
    return postTask(KotlinClosure1(f, p1)) as KotlinClosure1<P1, R>
}

public fun <P1, R> MessageLoop.executeDelay(delay: Long, f: (P1) -> R, p1: P1): KotlinClosure1<P1, R>
{
    @Suppress("UNCHECKED_CAST")
    return postTaskDelayed(KotlinClosure1(f, p1), delay) as KotlinClosure1<P1, R>
}

public fun <P1, R> MessageLoop.executeAt(atTime: Long, f: (P1) -> R, p1: P1): KotlinClosure1<P1, R>
{
    @Suppress("UNCHECKED_CAST")
    return postTaskAtTime(KotlinClosure1(f, p1), atTime) as KotlinClosure1<P1, R>
}

public fun <P1, P2, R> bind(f: (P1, P2) -> R, p1: P1, p2: P2): KotlinClosure2<P1, P2, R>
{
    return KotlinClosure2(f, p1, p2)
}

public fun <P1, P2, R> MessageLoop.execute(f: (P1, P2) -> R, p1: P1, p2: P2): KotlinClosure2<P1, P2, R>
{
    @Suppress("UNCHECKED_CAST")
    return postTask(KotlinClosure2(f, p1, p2)) as KotlinClosure2<P1, P2, R>
}

public fun <P1, P2, R> MessageLoop.executeDelay(delay: Long, f: (P1, P2) -> R, p1: P1, p2: P2): KotlinClosure2<P1, P2, R>
{
    @Suppress("UNCHECKED_CAST")
    return postTaskDelayed(KotlinClosure2(f, p1, p2), delay) as KotlinClosure2<P1, P2, R>
}

public fun <P1, P2, R> MessageLoop.executeAt(atTime: Long, f: (P1, P2) -> R, p1: P1, p2: P2): KotlinClosure2<P1, P2, R>
{
    @Suppress("UNCHECKED_CAST")
    return postTaskAtTime(KotlinClosure2(f, p1, p2), atTime) as KotlinClosure2<P1, P2, R>
}

public fun <P1, P2, P3, R> bind(f: (P1, P2, P3) -> R, p1: P1, p2: P2, p3: P3): KotlinClosure3<P1, P2, P3, R>
{
    return KotlinClosure3(f, p1, p2, p3)
}

public fun <P1, P2, P3, R> MessageLoop.execute(f: (P1, P2, P3) -> R, p1: P1, p2: P2, p3: P3): KotlinClosure3<P1, P2, P3, R>
{
    @Suppress("UNCHECKED_CAST")
    return postTask(KotlinClosure3(f, p1, p2, p3)) as KotlinClosure3<P1, P2, P3, R>
}

public fun <P1, P2, P3, R> MessageLoop.executeDelay(
    delay: Long,
    f: (P1, P2, P3) -> R,
    p1: P1, p2: P2, p3: P3
): KotlinClosure3<P1, P2, P3, R>
{
    @Suppress("UNCHECKED_CAST")
    return postTaskDelayed(KotlinClosure3(f, p1, p2, p3), delay) as KotlinClosure3<P1, P2, P3, R>
}

public fun <P1, P2, P3, R> MessageLoop.executeAt(
    atTime: Long,
    f: (P1, P2, P3) -> R,
    p1: P1, p2: P2, p3: P3
): KotlinClosure3<P1, P2, P3, R>
{
    @Suppress("UNCHECKED_CAST")
    return postTaskAtTime(KotlinClosure3(f, p1, p2, p3), atTime) as KotlinClosure3<P1, P2, P3, R>
}

public fun <P1, P2, P3, P4, R> bind(f: (P1, P2, P3, P4) -> R, p1: P1, p2: P2, p3: P3, p4: P4): KotlinClosure4<P1, P2, P3, P4, R>
{
    return KotlinClosure4(f, p1, p2, p3, p4)
}

public fun <P1, P2, P3, P4, R> MessageLoop.execute(
    f: (P1, P2, P3, P4) -> R,
    p1: P1, p2: P2, p3: P3, p4: P4
): KotlinClosure4<P1, P2, P3, P4, R>
{
    @Suppress("UNCHECKED_CAST")
    return postTask(KotlinClosure4(f, p1, p2, p3, p4)) as KotlinClosure4<P1, P2, P3, P4, R>
}

public fun <P1, P2, P3, P4, R> MessageLoop.executeDelay(
    delay: Long,
    f: (P1, P2, P3, P4) -> R,
    p1: P1, p2: P2, p3: P3, p4: P4
): KotlinClosure4<P1, P2, P3, P4, R>
{
    @Suppress("UNCHECKED_CAST")
    return postTaskDelayed(KotlinClosure4(f, p1, p2, p3, p4), delay) as KotlinClosure4<P1, P2, P3, P4, R>
}

public fun <P1, P2, P3, P4, R> MessageLoop.executeAt(
    atTime: Long,
    f: (P1, P2, P3, P4) -> R,
    p1: P1, p2: P2, p3: P3, p4: P4
): KotlinClosure4<P1, P2, P3, P4, R>
{
    @Suppress("UNCHECKED_CAST")
    return postTaskAtTime(KotlinClosure4(f, p1, p2, p3, p4), atTime) as KotlinClosure4<P1, P2, P3, P4, R>
}

public fun <P1, P2, P3, P4, P5, R> bind(
    f: (P1, P2, P3, P4, P5) -> R,
    p1: P1, p2: P2, p3: P3, p4: P4, p5: P5
): KotlinClosure5<P1, P2, P3, P4, P5, R>
{
    return KotlinClosure5(f, p1, p2, p3, p4, p5)
}

public fun <P1, P2, P3, P4, P5, R> MessageLoop.execute(
    f: (P1, P2, P3, P4, P5) -> R,
    p1: P1, p2: P2, p3: P3, p4: P4, p5: P5
): KotlinClosure5<P1, P2, P3, P4, P5, R>
{
    @Suppress("UNCHECKED_CAST")
    return postTask(KotlinClosure5(f, p1, p2, p3, p4, p5)) as KotlinClosure5<P1, P2, P3, P4, P5, R>
}

public fun <P1, P2, P3, P4, P5, R> MessageLoop.executeDelay(
    delay: Long,
    f: (P1, P2, P3, P4, P5) -> R,
    p1: P1, p2: P2, p3: P3, p4: P4, p5: P5
): KotlinClosure5<P1, P2, P3, P4, P5, R>
{
    @Suppress("UNCHECKED_CAST")
    return postTaskDelayed(KotlinClosure5(f, p1, p2, p3, p4, p5), delay) as KotlinClosure5<P1, P2, P3, P4, P5, R>
}

public fun <P1, P2, P3, P4, P5, R> MessageLoop.executeAt(
    atTime: Long,
    f: (P1, P2, P3, P4, P5) -> R,
    p1: P1, p2: P2, p3: P3, p4: P4, p5: P5
): KotlinClosure5<P1, P2, P3, P4, P5, R>
{
    @Suppress("UNCHECKED_CAST")
    return postTaskAtTime(KotlinClosure5(f, p1, p2, p3, p4, p5), atTime) as KotlinClosure5<P1, P2, P3, P4, P5, R>
}

/**
 * Takes no separate arguments: any values must be captured by the lambda itself.
 */
public fun <R> bindL(lambdas: () -> R): LambdasClosure<R>
{
    return LambdasClosure(lambdas)
}

/**
 * C is generic so this can be called on the concrete closure returned by bind or execute. The
 * callback becomes a KotlinClosure2 with null placeholder parameters, and the cast reconciles its
 * nullable R? and E? with the Closure2<Any?, R, E, Throwable> that reply expects. The callback
 * should therefore handle a null result, a null error, or both.
 */
public fun <R, E : Throwable, C : Closure<R, E>> C.reply(callback: (R?, E?) -> Any?): RarTask
{
    // Result and error are filled in through setParams when the closure finishes.
    @Suppress("UNCHECKED_CAST")
    return reply(KotlinClosure2(callback, null, null) as Closure2<Any?, R, E, Throwable>)
}
