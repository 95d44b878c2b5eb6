/*
 * Three ways to settle a name clash, passed through ConflictChoice.setChoice.
 */
package it.medieval.library.extract;

public enum ConflictAction
{
	SKIP,
	RENAME,
	OVERWRITE
}
