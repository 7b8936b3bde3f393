/*
 * Runs ATMSTextInterface.create on a separate daemon thread and waits for it up to a time limit,
 * returning the built interface or null. When the wait ends without a result, the task is
 * cancelled with interruption, and the interrupt is what the label computation polls before it
 * stops with CancellationException.
 */
package diagnosis.atms;

import java.util.LinkedList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds an ATMS like ATMSTextInterface, within a time limit.
 */
public class ATMSTimedInterface
{
    private static final Logger LOGGER = Logger.getLogger(ATMSTimedInterface.class.getName());

    /**
     * Returns null when the labels are not computed within millis; the computation is then
     * interrupted and stops.
     */
    public static ATMSTextInterface createWithTimeout(LinkedList chains, long millis)
    {
        FutureTask<ATMSTextInterface> task = new FutureTask<>(() -> ATMSTextInterface.create(chains));
        Thread thread = new Thread(task, "ATMS label computation");
        // A daemon worker does not keep the JVM alive while a cancelled computation is still
        // unwinding.
        thread.setDaemon(true);
        thread.start();
        try
        {
            // A limit of zero or less times out at once unless the task has already finished.
            return task.get(millis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | InterruptedException e)
        {
            LOGGER.log(Level.WARNING, "{0}: ATMS not computed within {1} ms", new Object[]{LOGGER.getName(), millis});
        } catch (ExecutionException e)
        {
            LOGGER.log(Level.SEVERE, "{0}: ATMS computation failed: {1}", new Object[]{LOGGER.getName(), e.getCause()});
        }
        // Reached only after one of the catches; cancel(true) interrupts the worker thread so that
        // ATMS.combine sees the flag and throws.
        task.cancel(true);
        return null;
    }
}
