package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseSource;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.function.BuiltinFunctionGroup;
import com.beldevel.bvr.function.Function;
import com.beldevel.bvr.function.FunctionGroup;
import com.beldevel.bvr.store.FactBase;
import com.beldevel.bvr.thing.Asset;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.SmallAsset;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.thing.ThingObserver;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.BaseStack;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;

/**
 * Parse a base VISor document.
 */
public abstract class BaseParser extends BaseHandler {

  protected LoggerInterface log = new BaseLogger(BaseParser.class);

  protected Configuration configuration;
  protected ThingFactory thingFactory;
  protected FactBase factBase = null;
  protected SAXParser saxParser = null;
  protected Locator saxLocator = null;
  protected ParsingStates states;
  protected FunctionRegistry functionRegistry;
  protected BaseNamespaceHandler baseNamespaceHandler = null;
  protected BaseStack<ParsingState> stateStack = null;
  protected int errorCount = 0;
  // Taken from the configuration's DefaultDynamicNegation parameter.
  protected boolean defaultDynamicNegation = false;
  protected boolean reportCharacterContent = false; // For testing
  protected static SAXParserFactory parserFactory;

  static {
    try {
      parserFactory = SAXParserFactory.newInstance();
      parserFactory.setNamespaceAware(true);
      // Do not resolve external entities; ignore parsers lacking these features.
      try {
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (Exception ignored) {
      }
    } catch (Exception | Error ex) {
      // A null factory defers the failure to the constructor, which reports it as a BaseException
      // instead of failing class initialization.
      parserFactory = null;
    }
  }

  public static final String MSG_DEPRECATED_TAG = "Use of deprecated tag:";

  public BaseParser(Configuration config, ThingObserver observer, FactBase factBase)
      throws BaseException {
    this.configuration = config;
    this.factBase = factBase;
    this.states = new ParsingStates(this);
    if (config != null) {
      // Without a configuration the default stays false.
      defaultDynamicNegation = config.getBooleanValue(Configuration.Parameter.DefaultDynamicNegation);
    }
    // The thing factory is given the abbreviations from states, so states must be built first.
    this.thingFactory = new ThingFactory(states.getAbbreviations(),
        config, observer);
    // SAXParserFactory is not guaranteed to be thread-safe, so parser creation from the shared
    // factory is serialized across instances.
    synchronized (BaseParser.class) {
      if (parserFactory == null) {
        throw new BaseException("Parser",
            "Unable to construct a rule base parser" +
                " because no SAX parser factory is available.");
      }
      try {
        saxParser = parserFactory.newSAXParser();
      } catch (Exception ex) {
        throw new BaseException("Parser",
            "Unable to construct a rule base parser" +
                " due to: " + ex);
      } catch (Error ex) {
        throw new BaseException("Parser",
            "Unable to construct a rule base parser" +
                " due to: " + ex);
      }
    }
    functionRegistry =
        new FunctionRegistry(new BuiltinFunctionGroup(thingFactory, config));
  }

  /**
   * This returns the cached fact base for use by the parsing state. This allows constructing of a
   * constant tests
   */
  public FactBase getFactBase() {
    return factBase;
  }

  /**
   * Called for every start tag. Once a handler exists, a null namespace is still declared, so each
   * start tag pushes exactly one entry for undeclareBaseNamespace to pop at its end tag. The
   * handler is created only at the first xml:base; until then both sides do nothing.
   */
  private void declareBaseNamespace(String namespace) {
    if (namespace != null) {
      states.getAbbreviations().setBaseNamespace(namespace);
      if (baseNamespaceHandler == null) {
        baseNamespaceHandler = new BaseNamespaceHandler();
      }
      baseNamespaceHandler.declare(namespace);
    } else if (baseNamespaceHandler != null) {
      baseNamespaceHandler.declare(null);
    }
  }

  private void undeclareBaseNamespace() {
    if (baseNamespaceHandler != null
        && baseNamespaceHandler.undeclare() != null) {
      states.getAbbreviations().setBaseNamespace(baseNamespaceHandler.current());
    }
  }

  /**
   * Access the configuration in use for this component.
   */
  public Configuration getConfiguration() {
    return configuration;
  }

  /**
   * Access the context for the parser, which is the URI/IRI string, the file name or null.
   */
  public String getContext() {
    return states != null ? states.getContext() : null;
  }

  /**
   * To provide access to the underlying thing factory.
   *
   * The thing factory can be used to construct things which require no further context to resolve
   * their references. This is particularly useful for elements in custom tags.
   */
  @Override
  public ThingFactory getThingFactory() {
    return thingFactory;
  }

  /**
   * To add a fact assertion to the rule base. This will get stored and asserted in the rule base
   * when the rule base is constructed.
   */
  @Override
  public void add(Fact fact) {
    // Facts are dropped silently when no parsed document is set, such as outside parse().
    ParsedDocument doc = states.getParsedDocument();
    if (doc != null)
      doc.add(fact);
  }

  /**
   * A method for use by parser plug-ins to construct an asset from a URI string. It uses caution to
   * report problems (i.e. syntax errors) by reporting the problem with the parser and then
   * returning an empty asset.
   *
   * The intended use is like one of the parser-specific versions of this.
   */
  public Asset constructResource(String rawUri) {
    try {
      return thingFactory.cautiouslyConstructAsset(rawUri);
    } catch (Exception ex) {
      // error() counts the problem, so a parse in progress will still fail even though an empty
      // asset is returned.
      error(ex.toString());
      // Return a new empty asset
      return new SmallAsset();
    }
  }

  /**
   * Another method for use by parser plug-ins, this one is to detect the use of reserved tags, as
   * for use by user-defined functions.
   *
   * See the isReservedTag() function of the Compiler.
   */
  public boolean isReservedTag(String tag) {
    return states.isReservedTag(tag);
  }

  /**
   * Another method for use by parser plug-ins, this one is merely a front end to the register()
   * function of the FunctionRegistry.
   */
  public void register(Function function) throws BaseException {
    functionRegistry.register(function);
  }

  /**
   * Another method for use by parser plug-ins, this one is merely a front end to the register()
   * function of the FunctionRegistry.
   */
  public void register(String name, Function function) throws BaseException {
    functionRegistry.register(name, function);
  }

  /**
   * A method for use by plugins to retrieve a function.
   */
  public Function getFunction(String name) throws BaseException {
    Function toReturn = functionRegistry.getFunction(name);
    // Throws instead of returning null, so callers may use the result directly; isFunction() tests
    // first.
    if (toReturn == null) {
      throw new BaseException("Parser", "There is no function named " + name);
    }
    return toReturn;
  }

  /**
   * A method for use by plugins to see if a function is registered
   */
  public boolean isFunction(String name) {
    return functionRegistry.isFunction(name);
  }

  /**
   * Another method for use by parser plug-ins, this one is merely to provide access to the
   * FunctionRegistry
   */
  public FunctionRegistry getFunctionRegistry() {
    return functionRegistry;
  }

  /**
   * Another method for use by parser plug-ins, this one registers a function group
   */
  public void register(FunctionGroup group) {
    functionRegistry.register(group);
  }

  /**
   * This constructed a ParsedConst corresponding to a data type and string.
   */
  public ParsedConst constructConstant(String type, Object rawArg) {
    // A null argument is parsed as an empty string.
    String arg = (rawArg == null) ? "" : rawArg.toString();
    Data data = thingFactory.constructData(type, arg);
    // An invalid constant is still wrapped and returned; the counted error makes the surrounding
    // parse fail.
    if (data == Thing.invalid) {
      error("The string \"" + arg + "\" is not a valid" + " constant of type " + type);
    }
    return new ParsedConst(this, data);
  }

  /**
   * This constructed a ParsedConst corresponding to a data type and string.
   */
  public ParsedConst constructLiteralBlank(String type, Object rawArg) {
    String arg = (rawArg == null) ? "" : rawArg.toString();
    Data data = thingFactory.constructData(type, arg);
    if (data == Thing.invalid) {
      error("The string \"" + arg + "\" is not a valid" + " constant of type " + type);
      // Invalid data is returned as is; only valid data is replaced by the thing from getOther().
      return new ParsedConst(this, data);
    }
    return new ParsedConst(this, thingFactory.getOther(data));
  }

  /**
   * This construct a ParsedConst corresponding to an asset string.
   */
  public ParsedConst constructConstant(String rawUri) {
    // Stays Thing.invalid when asset construction throws.
    Thing value = Thing.invalid;
    try {
      value = thingFactory.cautiouslyConstructAsset(rawUri);
    } catch (Exception ex) {
      error(ex.toString());
    }
    return new ParsedConst(this, value);
  }

  /**
   * Parse the given source and optionally contribute to the given ParsedDocument
   */
  public ParsedDocument parse(BaseSource source, ParsedExclude excludes,
      ParsedDocument doc) throws BaseException {
    stateStack = new BaseStack<>();
    // Reset on each call so errors from an earlier document do not fail this one.
    errorCount = 0;
    states.clear();
    File file = source.getFile();
    if (file != null) {
      String parentName = file.getParent();
      // A bare file name has no parent; "." resolves relative paths against the working directory.
      if (parentName == null) {
        parentName = ".";
      }
      states.setRootForRelativePath(parentName);
    }
    URL url = source.getURL();
    if (url != null) {
      String urlString = url.toString();
      int lastSlash = urlString.lastIndexOf("/");
      if (lastSlash == -1) {
        log.warn("Unexpected URL for use with relativePath" + url);
      }
      else {
        // The root keeps its trailing slash: "a/b/rules.xml" gives "a/b/".
        states.setUrlRootForRelativePath(urlString.substring(0, lastSlash + 1));
      }
    }
    try {
      // A null doc leaves states to supply the document, which is returned on success.
      if (doc != null) {
        states.setParsedDocument(doc);
      }
      states.setExcludeRules(excludes);
      // Parse the document specified.
      // The following will cause events to trigger processing by this class.
      source.parse(saxParser, this);
      doc = states.getParsedDocument();
    } catch (BaseException ex) {
      // Log any SAX error resulting from a complete coherent error which was already reported
      // If the error count is not 0 the fact that an exception is thrown will be handled below.
      if (errorCount == 0) {
        error(ex.toString());
      }
    } catch (Exception ex) {
      error("Unable to parse a BaseVISor document" + " due to: " + ex);
    }
    // Cleanup runs before the error check so the parser can be reused after a failed parse. SAX
    // callbacks arriving outside parse() find a null stack and are logged as bugs.
    stateStack = null;
    states.clear();
    // Every exception path above raises errorCount, either through error() or because an earlier
    // error() already made it nonzero. So any failure during parsing ends in this exception rather
    // than returning a partial document.
    if (errorCount > 0) {
      throw new BaseException("Parser",
          "Parsing failed because of " + errorCount + " errors.");
    }
    return doc;
  }

  /**
   * Lastly, we have the methods specified by the SAX developer's model.
   */
  public void setDocumentLocator(Locator locator) {
    saxLocator = locator;
  }

  /**
   * Handle the start of an element and/or attribute. Delegate to an instance of ParsingState.
   */
  public void startElement(String uri, String localName, String tag,
      Attributes attributes) {
    // An exception caught here is a bug and helps us to diagnose it without having to
    // try to do better recovery. Debugging is a lot easier if the exception is at the src.
    try {
      // First, handle xml:base
      declareBaseNamespace(attributes.getValue("xml:base"));
      // Now look for a parser state.
      ParsingState previous = stateStack.top();
      // Elements with no namespace or in the BaseVISor namespace are matched by local name.
      // Elements in any other namespace are matched by their qualified name as written, prefix
      // included.
      String detectedTag = (uri == null || uri.length() == 0
          || uri.equals("http://www.beldevel.com/ont/bvr/"))
              ? localName
              : tag;
      ParsingState state;
      if (previous == null) {
        state = states.initialState.getBehavior(detectedTag);
      }
      else {
        state = previous.getBehavior(detectedTag);
      }
      if (state == null) {
        state = states.getDefaultState();
      }

      // The state is pushed even when it is the default state, so every pop in endElement matches
      // one push.
      stateStack.push(state);
      state.checkAndStartElement(detectedTag, attributes, previous, this);
    } catch (Exception ex) {
      // Exceptions here are logged as bugs and do not raise errorCount, so on their own they never
      // make parse() fail.
      log.bug("startElement failure for tag " + tag, ex);
    }
  }

  /**
   * Delegate handling of the end tag to the instance of ParsingState.
   */
  public void endElement(String uri, String localName, String tag) {
    try {
      // The top of stack is the state for the reported tag.
      ParsingState state = stateStack.pop();

      if (state != null) {
        String detectedTag = (uri == null || uri.length() == 0
            || uri.equals("http://www.beldevel.com/ont/bvr/"))
                ? localName
                : tag;

        state.endElement(detectedTag);
      }
      // Undeclared after the state's own end handling, mirroring startElement, which declares
      // before the state starts.
      undeclareBaseNamespace();
    } catch (Exception ex) {
      log.bug("endElement failure for tag " + tag, ex);
    }
  }

  /**
   * Delegate handling of default namespace to parsing states.
   */
  @Override
  public void setDocumentSourceNamespace(String defaultNamespace) {
    states.getAbbreviations().setSourceNamespace(defaultNamespace);
  }

  /**
   * Record a new namespace prefix.
   */
  @Override
  public void startPrefixMapping(String prefix, String uri) {
    if (prefix != null) {
      states.addPrefix(prefix, uri);
    }
  }

  /**
   * Record the end of the new namespace prefix.
   */
  @Override
  public void endPrefixMapping(String prefix) {
    if (prefix != null) {
      states.removePrefix(prefix);
    }
  }

  /**
   * Handle the content of an element. Delegate to an instance of ParsingState.
   */
  @Override
  public void characters(char ch[], int start, int length) {
    // An exception caught here is a bug.
    try {
      // If there is a state on the stack, tell it about the content.
      // Space between elements is not associated with a parse state
      // so it can be ignored.
      ParsingState state = stateStack.top();

      // SAX may deliver one text run in several calls, so states must accumulate content rather
      // than assume a single call.
      if (state != null) {
        state.characters(ch, start, length);
      }
      if (reportCharacterContent) {
        String aux;
        if (state != null) {
          aux = "In " + state;
        }
        else {
          aux = "While stateless";
        }
        System.out.print(aux + " parsed " + length + " characters:");
        // Prints at most the first five character codes; a run of 8 characters shows five codes
        // followed by "...".
        int maxChars = 5;
        for (int i = 0; i < maxChars && i < length; i++) {
          char c = ch[start + i];
          System.out.print(" " + (int) c);
        }
        if (length > maxChars) {
          System.out.println(" ...");
        }
        else {
          System.out.println();
        }
      }
    } catch (Exception ex) {
      log.bug("element content processing", ex);
    }
  }

  /*
   * Utilities for reporting or not.
   */

  /**
   * Get the line number where processing is occurring
   */
  @Override
  public int getLineNumber() {
    // -1 means no locator was supplied; displayLineNumber then returns "" instead of a line.
    return (saxLocator == null) ? -1 : saxLocator.getLineNumber();
  }

  /**
   * Get a String indicating the line number if it is available.
   */
  public String displayLineNumber(String prefix) {
    int line = getLineNumber();
    // With prefix " on line" and line 12 this gives " on line 12".
    return (line < 0) ? "" : prefix + " " + line;
  }

  /**
   * Inform the parser about a condition which does not stop the parsing from being interpretable.
   */
  @Override
  public void warn(String problemMsg) {
    log.warn("A BaseVISor parsing problem occurred"
        + displayLineNumber(" on line")
        + states.rulebaseMsg() + states.queryMsg() + ": " + problemMsg);
  }

  /**
   * Inform the parser about a rule base parsing warning exception.
   */
  @Override
  public void warn(String problemMsg, Exception cause) {
    log.warn("A BaseVISor parsing problem occurred"
        + displayLineNumber(" on line")
        + states.rulebaseMsg() + states.queryMsg() + ": " + problemMsg + "\n  Stack trace: "
        + Arrays.toString(cause.getStackTrace()));
  }

  /**
   * To inform the parser about a condition which stops us from proceeding with compilation.
   */
  @Override
  public void error(String problemMsg) {
    // Each call counts toward the failure check at the end of parse(); warn(), bug(), debug() and
    // info() never change errorCount.
    errorCount++;
    log.error("A BaseVISor parsing error occurred"
        + displayLineNumber(" on line")
        + states.rulebaseMsg() + states.queryMsg() + ": " + problemMsg);
  }

  /**
   * To inform the parser about a condition which stops us from proceeding with compilation.
   */
  @Override
  public void error(String problemMsg, Exception cause) {
    errorCount++;
    log.error("A BaseVISor parsing error occurred"
        + displayLineNumber(" on line")
        + states.rulebaseMsg() + states.queryMsg() + ": " + problemMsg + "\n  Stack trace: "
        + Arrays.toString(cause.getStackTrace()));
  }

  /**
   * To inform the parser about a bug
   */
  @Override
  public void bug(String problemMsg) {
    log.bug(displayLineNumber("on line")
        + states.rulebaseMsg()
        + states.queryMsg() + ": " + problemMsg);
  }

  /**
   * To inform the parser a bug exception
   */
  @Override
  public void bug(String problemMsg, Exception cause) {
    log.bug(displayLineNumber("on line")
        + states.rulebaseMsg()
        + states.queryMsg() + ": " + problemMsg + "\n  Stack trace: "
        + Arrays.toString(cause.getStackTrace()));
  }

  /**
   * To display a detailed debug message with rule base and line.
   */
  @Override
  public void debug(String detailMsg) {
    log.debug(displayLineNumber("on line")
        + states.rulebaseMsg() + states.queryMsg() + ": " + detailMsg);
  }

  /**
   * To display a detailed debug message with rule base and line.
   */
  @Override
  public void debug(String detailMsg, Throwable cause) {
    log.debug(displayLineNumber("on line")
        + states.rulebaseMsg()
        + states.queryMsg() + ": " + detailMsg + "\n  Stack trace: "
        + Arrays.toString(cause.getStackTrace()));
  }

  /**
   * To provide information to the user.
   */
  @Override
  public void info(String infoMsg) {
    log.info(displayLineNumber("On line")
        + states.rulebaseMsg() + states.queryMsg() + ": " + infoMsg);
  }

  @Override
  public String toString() {
    StringBuilder toReturn = new StringBuilder();
    toReturn.append("BaseVISor Parser\n");

    // Zero errors is reported explicitly, and one error uses the singular.
    if (errorCount == 0) {
      toReturn.append("  There are no errors.\n");
    }
    else if (errorCount == 1) {
      toReturn.append("  There is 1 parsing error.\n");
    }
    else {
      toReturn.append("  There are ").append(errorCount).append(" errors.\n");
    }
    return toReturn.toString();
  }
  
  /**
   * Replacing the logger does not affect error counting, which the parser keeps itself.
   */
  public void setLogger(LoggerInterface log) {
    this.log = log;
  }
  
  public LoggerInterface getLogger() {
    return log;
  }
}
