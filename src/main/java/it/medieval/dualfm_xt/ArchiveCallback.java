/*
 * Receives an archive dialog's settings, or null when it is cancelled.
 */
package it.medieval.dualfm_xt;

public interface ArchiveCallback
{
    public abstract void onResult(final ArchiveSettings settings, final int requestId, final Object tag);
}
