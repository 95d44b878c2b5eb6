package it.medieval.library.extract;

public interface ProgressListener
{
	/**
	 * Receives a Snapshot at the start and at the finish.
	 */
	public abstract void onStart(Snapshot snapshot);
	public abstract void onFinish(Snapshot snapshot);
}
