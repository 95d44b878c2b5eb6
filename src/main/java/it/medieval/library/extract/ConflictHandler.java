package it.medieval.library.extract;

/**
 * Callback given a ConflictChoice; calling setChoice on it wakes awaitChoice.
 */
public interface ConflictHandler
{
	public abstract void handle(ConflictChoice choice);
}
