package d.a.a.a.a;

import d.a.a.d.b_2;
import d.a.a.e.c_2;

import java.util.concurrent.Callable;

/**
 * Optional hooks that may replace the scheduler instances that are handed out.
 */
public final class a_2 {

    // Hook applied when a scheduler is created from its Callable
    private static volatile c_2<Callable<d.a.a.b.a_2>, d.a.a.b.a_2> a;

    // Hook applied to an existing scheduler before it is returned
    private static volatile c_2<d.a.a.b.a_2, d.a.a.b.a_2> b;


    /**
     * Returns the given scheduler, passed through the hook in {@code b} if one is set.
     *
     * @param scheduler the scheduler to hand out
     * @return the possibly replaced scheduler
     */
    public static d.a.a.b.a_2 a(d.a.a.b.a_2 scheduler) {
        if (scheduler == null) throw new NullPointerException("scheduler == null");
        // The volatile hook is read once, so the null check and the call use the same value even
        // if it changes concurrently.
        c_2<d.a.a.b.a_2, d.a.a.b.a_2> handler = b;
        if (handler == null) {
            return scheduler;
        }
        return a(handler, scheduler);
    }


    @SuppressWarnings({"unchecked", "rawtypes"})
    static d.a.a.b.a_2 a(c_2<Callable<d.a.a.b.a_2>, d.a.a.b.a_2> handler, Callable<d.a.a.b.a_2> schedulerCallable) {
        // The raw call selects the generic overload below instead of this method
        d.a.a.b.a_2 scheduler = (d.a.a.b.a_2) a((c_2) handler, (Object) schedulerCallable);
        if (scheduler == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return scheduler;
    }

    static d.a.a.b.a_2 a(Callable<d.a.a.b.a_2> schedulerCallable) {
        try {
            // A null result throws inside the try, so it is passed to b_2.a like any other
            // failure.
            d.a.a.b.a_2 scheduler = schedulerCallable.call();
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return scheduler;
        } catch (Throwable ex) {
            b_2.a(ex);
            // The compiler needs a throw after b_2.a. If that call returns, throw null raises a
            // NullPointerException.
            throw null;
        }
    }

    static <T, R> R a(c_2<T, R> function, T value) {
        try {
            return function.a(value);
        } catch (Throwable ex) {
            b_2.a(ex);
            throw null;
        }
    }

    /**
     * Creates a scheduler from the given Callable, through the hook in {@code a} if one is set.
     *
     * @param schedulerCallable the callable that creates a scheduler instance
     * @return the non-null scheduler instance
     */
    public static d.a.a.b.a_2 b(Callable<d.a.a.b.a_2> schedulerCallable) {
        if (schedulerCallable == null) throw new NullPointerException("scheduler == null");
        // The hook is read once, for the same reason as in the other overload.
        c_2<Callable<d.a.a.b.a_2>, d.a.a.b.a_2> handler = a;
        if (handler == null) {
            // Without a hook, the Callable is run here. With one, the hook receives the Callable
            // and produces the scheduler.
            return a(schedulerCallable);
        } else {
            return a(handler, schedulerCallable);
        }
    }
}
