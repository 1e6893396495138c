package com.beldevel.istore;

/**
 * Abstract and checked, so callers always throw a concrete subclass and callers must declare or
 * handle it.
 */
public abstract class InferenceStoreException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param msg message
   * @param cause cause
   */
  public InferenceStoreException(String msg, Throwable cause) {
    super(msg, cause);
  }

  /**
   * @param msg message
   */
  public InferenceStoreException(String msg) {
    super(msg);
  }

  /**
   * @param cause cause
   */
  public InferenceStoreException(Throwable cause) {
    super(cause);
  }
}
