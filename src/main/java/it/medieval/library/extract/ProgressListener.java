package it.medieval.library.extract;

public interface ProgressListener
{
	/**
	 * Receives a Snapshot at most every 250 ms in onProgress and every 1000 ms in onStatus, and in
	 * both on a forced publish.
	 */
	public abstract void onProgress(Snapshot snapshot);
	public abstract void onStatus(Snapshot snapshot);
}
