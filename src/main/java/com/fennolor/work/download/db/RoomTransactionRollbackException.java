/*
 * Unchecked exception with no message or cause; only the default constructor exists.
 */
package com.fennolor.work.download.db;

public class RoomTransactionRollbackException extends RuntimeException {}
