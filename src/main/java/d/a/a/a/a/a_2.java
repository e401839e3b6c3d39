package d.a.a.a.a;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Function;

import java.util.concurrent.Callable;

/**
 * Optional hooks that may replace the scheduler instances that are handed out.
 */
public final class a_2 {

    // Hook applied when a scheduler is created from its Callable
    private static volatile Function<Callable<Scheduler>, Scheduler> a;

    // Hook applied to an existing scheduler before it is returned
    private static volatile Function<Scheduler, Scheduler> b;


    /**
     * Returns the given scheduler, passed through the hook in {@code b} if one is set.
     *
     * @param scheduler the scheduler to hand out
     * @return the possibly replaced scheduler
     */
    public static Scheduler a(Scheduler scheduler) {
        if (scheduler == null) throw new NullPointerException("scheduler == null");
        // The volatile hook is read once, so the null check and the call use the same value even
        // if it changes concurrently.
        Function<Scheduler, Scheduler> handler = b;
        if (handler == null) {
            return scheduler;
        }
        return a(handler, scheduler);
    }


    @SuppressWarnings({"unchecked", "rawtypes"})
    static Scheduler a(Function<Callable<Scheduler>, Scheduler> handler, Callable<Scheduler> schedulerCallable) {
        // The raw call selects the generic overload below instead of this method
        Scheduler scheduler = (Scheduler) a((Function) handler, (Object) schedulerCallable);
        if (scheduler == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return scheduler;
    }

    static Scheduler a(Callable<Scheduler> schedulerCallable) {
        try {
            // A null result throws inside the try, so it is passed to Exceptions.propagate like any other
            // failure.
            Scheduler scheduler = schedulerCallable.call();
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return scheduler;
        } catch (Throwable ex) {
            Exceptions.propagate(ex);
            // The compiler needs a throw after Exceptions.propagate. If that call returns, throw null raises a
            // NullPointerException.
            throw null;
        }
    }

    static <T, R> R a(Function<T, R> function, T value) {
        try {
            return function.apply(value);
        } catch (Throwable ex) {
            Exceptions.propagate(ex);
            throw null;
        }
    }

    /**
     * Creates a scheduler from the given Callable, through the hook in {@code a} if one is set.
     *
     * @param schedulerCallable the callable that creates a scheduler instance
     * @return the non-null scheduler instance
     */
    public static Scheduler b(Callable<Scheduler> schedulerCallable) {
        if (schedulerCallable == null) throw new NullPointerException("scheduler == null");
        // The hook is read once, for the same reason as in the other overload.
        Function<Callable<Scheduler>, Scheduler> handler = a;
        if (handler == null) {
            // Without a hook, the Callable is run here. With one, the hook receives the Callable
            // and produces the scheduler.
            return a(schedulerCallable);
        } else {
            return a(handler, schedulerCallable);
        }
    }
}
