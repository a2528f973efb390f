/*
 * Checked exception that only wraps an underlying cause, with no message of its own.
 */
package com.ximalaya.h5cache.db;

public final class StorageException extends Exception {
	public StorageException(Throwable cause) {
		super(cause);
	}
}
