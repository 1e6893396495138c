package com.beldevel.bvr.compile;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.ThingFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * We need this abstract class to provide declaration for the addition of assertions and thing factory
 * so that a factory, not the compiler, can construct things and add assertions
 *
 */
public abstract class BaseHandler extends DefaultHandler implements LoggerInterface {

  /**
   * Set the default namespace for document source
   */
  public abstract void setDocumentSourceNamespace(String namespace);

  /**
   * To provide access to the underlying thing factory
   */
  public abstract ThingFactory getThingFactory();

  /**
   * To add a fact assertion to the rule base. This will get stored and asserted in the rule base
   * when the rule base is constructed.
   */
  public abstract void add(Fact fact);

  /**
   * Get the line number where processing is occurring
   */
  public abstract int getLineNumber();

  /**
   * The logging calls are redeclared here so code holding only a BaseHandler can report problems.
   * BaseParser counts each error() call and fails the parse when any were reported, while warn(),
   * bug() and info() only log.
   */
  public abstract void warn(String message);

  public abstract void warn(String message, Exception e);

  public abstract void error(String message);

  public abstract void error(String message, Exception e);

  public abstract void bug(String message);

  public abstract void bug(String message, Exception e);

  public abstract void info(String message);
}
