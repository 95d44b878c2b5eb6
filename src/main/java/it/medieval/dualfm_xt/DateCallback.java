/*
 * Receives a date dialog's outcome, in milliseconds, for the given request.
 */
package it.medieval.dualfm_xt;

public interface DateCallback
{
    public abstract void onDateResult(final int requestId, final long selectedInMillis);
}
