package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseFactory;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Configuration.Parameter;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.metrics.DeepReteNet;
import com.beldevel.bvr.metrics.ReteNetMetrics;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.query.TopQuery;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.store.FactBase;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.util.Level;
import com.beldevel.bvr.vertex.Optimizer;
import com.beldevel.bvr.vertex.QueryForm;
import com.beldevel.bvr.vertex.RootVertex;
import com.beldevel.bvr.vertex.RuleForm;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The basic implementation of the factory returned by a compiler.
 */
public class BasicFactory implements BaseFactory {

  private RootVertex root;
  private BaseCompiler compiler;
  private boolean eagerIndexing = false;
  /**
   * List of all queries in the factory
   */
  private List<QueryForm> queries = null;
  private List<ParsedDownload> downloads = null;
  private Map<String, QueryForm> nameToQuery = null;
  private Map<String, Map<String, String>> name2CustomParameters = null;
  private RuleForm[] rules = null;
  private Fact[] facts = null;
  private Call[] calls = null;
  private Level metricsLevel = Level.LOW;
  private Level reteValidationLevel = Level.LOW;
  private boolean stackPendingFacts = false;

  /**
   * To report metrics, dot frames or internal activity.
   */
  private PrintWriter reporter = null;

  private ParsedDocument doc;

  /**
   * Constructor with custom parameter maps, each keyed by its "" entry.
   */
  public BasicFactory(BaseCompiler compiler, RootVertex root, Fact[] facts,
      Call[] calls, RuleForm[] rules, Map<String, String>[] customParams) {
    this.compiler = compiler;
    this.root = root;
    this.facts = facts;
    this.calls = calls;
    this.rules = rules;
    // Without custom parameters the map stays null, and the rete net receives null.
    if (customParams != null) {
      this.name2CustomParameters = new HashMap<String, Map<String, String>>();
      for (Map<String, String> customParam : customParams) {
        // Maps are keyed by their "" entry; a later map with the same key replaces an earlier one.
        String key = customParam.get("");
        this.name2CustomParameters.put(key, customParam);
      }
    }
  }

  public BasicFactory(BaseCompiler compiler, RootVertex root, Fact[] facts,
      Call[] calls, RuleForm[] rules) {
    this(compiler, root, facts, calls, rules, null);
  }

  /**
   * This is called at the end of construction, to provide the rulebase with the needed
   * configuration values.
   */
  public void configure(Configuration config) {
    if (config != null) {
      Level level = config.getEnumValue(Level.class, Parameter.OptimizationLevel);
      if (level == null) {
        level = Level.NONE;
      }
      boolean debug = config.getBooleanValue(Parameter.Debug);
      metricsLevel = config.getEnumValue(Level.class, Parameter.MetricsLevel);
      if (metricsLevel == null) {
        metricsLevel = Level.LOW;
      }
      reteValidationLevel =
          config.getEnumValue(Level.class, Parameter.ReteValidationLevel);
      if (reteValidationLevel == null) {
        reteValidationLevel = Level.LOW;
      }
      // Check tradeoff between assertion efficiency and memory.
      String eagerOn = config.getValue(Parameter.EagerIndexing);
      // Only the exact lowercase string "true" enables eager indexing.
      if (eagerOn.equals("true")) {
        eagerIndexing = true;
      }
      stackPendingFacts = config.getBooleanValue(Parameter.StackPendingFacts);
      // The vertex tree is optimized in place here, so configure() must run before
      // constructReteNet(). A null configuration skips optimization and keeps the default levels.
      Optimizer optimizer = new Optimizer(root, level, debug);
      // Use the optimizer
      optimizer.optimize();
      // In case the implementation uses a report method of some kind.
      reporter = config.getReporter();
    }
  }

  /**
   * Add a QueryForm to the factory.
   */
  public void add(String queryName, QueryForm form) {
    // A null form is ignored, under any name.
    if (form == null) {
      return;
    }
    if (nameToQuery == null) {
      nameToQuery = new HashMap<String, QueryForm>();
    }
    // A repeated name replaces the map entry, but the list keeps both forms, so getQueries() can
    // return more forms than getQueryNames() has names.
    nameToQuery.put(queryName, form);
    if (queries == null) {
      queries = new ArrayList<QueryForm>();
    }
    queries.add(form);
  }

  @Override
  public RootVertex getRoot() {
    return root;
  }

  /**
   * This causes the construction of a rete pattern rule base by a Vertex tree.
   */
  @Override
  public ReteNet constructReteNet() throws BaseException {
    return constructReteNet(true, true);
  }

  /**
   * This causes the construction of a rete pattern rule base by applying the specified Vertex tree
   * to an initially empty ReteNet object.
   */
  @Override
  public ReteNet constructReteNet(boolean withFacts, boolean withCalls)
      throws BaseException {
    ThingFactory thingFactory = compiler.getThingFactory();
    SortOrder factOrder = compiler.getFactOrder();
    ReteNet rete;
    // Levels compare by declaration order. MEDIUM and above get the metrics net, exactly LOW gets
    // DeepReteNet, and every other level below MEDIUM gets a plain ReteNet.
    if (metricsLevel.compareTo(Level.MEDIUM) >= 0) {
      rete = new ReteNetMetrics(thingFactory, eagerIndexing, stackPendingFacts, reporter, factOrder);
    }
    else if (metricsLevel == Level.LOW) {
      rete = new DeepReteNet(thingFactory, eagerIndexing, stackPendingFacts, reporter, factOrder);
    }
    else {
      rete = new ReteNet(thingFactory, eagerIndexing, stackPendingFacts, reporter, factOrder);
    }
    rete.setValidationLevel(reteValidationLevel);
    rete.setCustomParameterMap(name2CustomParameters);
    // Nodes are generated before facts are asserted, and calls run after the facts, so calls see
    // the asserted facts.
    if (root != null) {
      root.generateNode(rete);
    }

    if (withFacts && facts != null) {
      for (int i = 0; i < facts.length; i++) {
        rete.assertFact(facts[i]);
      }
    }
    if (withCalls && calls != null) {
      for (int i = 0; i < calls.length; i++) {
        calls[i].setRete(rete);
        calls[i].invoke(rete, null);
      }
    }
    return rete;
  }

  /**
   * A clone of the array of rules.
   */
  @Override
  public RuleForm[] getRules() {
    if (rules == null) {
      return new RuleForm[0];
    }
    // The clone is shallow. Callers cannot change which forms the factory holds, but they share
    // the form objects.
    return rules.clone();
  }

  /**
   * The map used in this factory to index CustomParameters.
   */
  @Override
  public Map<String, Map<String, String>> getCustomParametersMap() {
    return name2CustomParameters;
  }

  /**
   * Assert facts specified in a rule base file
   */
  @Override
  public void assertFacts(FactBase fb) {
    if (fb != null && facts != null) {
      for (Fact fact : facts) {
        fb.insert(fact);
      }
    }
  }

  @Override
  public void assertFacts(ReteNet rete) {
    if (facts != null) {
      for (Fact fact : facts) {
        rete.assertFact(fact);
      }
    }
  }

  /**
   * Invoke the function calls of the rule base on the given rete net.
   */
  @Override
  public void invokeFunctionCalls(ReteNet rete) throws BaseException {
    if (calls != null) {
      for (Call call : calls) {
        call.setRete(rete);
        call.invoke(rete, null);
      }
    }
  }

  /**
   * Get a QueryForm from a query name.
   */
  @Override
  public QueryForm getQuery(String queryName) {
    if (nameToQuery == null) {
      return null;
    }
    return nameToQuery.get(queryName);
  }

  /**
   * All queries added to this factory.
   */
  @Override
  public QueryForm[] getQueries() {
    if (queries == null) {
      return new QueryForm[0];
    }
    QueryForm[] toReturn = new QueryForm[queries.size()];
    queries.toArray(toReturn);
    return toReturn;
  }

  /**
   * Construct a TopQuery for the named query, or null if there is none.
   */
  @Override
  public TopQuery constructTopQuery(String queryName) {
    if (nameToQuery != null) {
      QueryForm queryForm = nameToQuery.get(queryName);
      if (queryForm == null) {
        return null;
      }
      return queryForm.constructTopQuery();
    }
    return null;
  }

  @Override
  public Set<String> getQueryNames() {
    Set<String> toReturn = null;
    // Null when no query was added; otherwise the map's live key set.
    if (nameToQuery != null)
      toReturn = nameToQuery.keySet();
    return toReturn;
  }

  /**
   * The parsed document set for this factory.
   */
  @Override
  public ParsedDocument getParsedDocument() {
    return doc;
  }

  @Override
  public void setParsedDocument(ParsedDocument doc) {
    this.doc = doc;

  }

  @Override
  public void add(ParsedDownload pd) {
    if (this.downloads == null) {
      this.downloads = new ArrayList<ParsedDownload>();
    }
    this.downloads.add(pd);
  }

  @Override
  public void clearQueries() {
    // Only the list is cleared. nameToQuery keeps its entries, so getQuery() and
    // constructTopQuery() still find queries by name.
    if (doc != null) {
      doc.clearQueries();
    }
    if (queries != null) {
      queries.clear();
    }
  }

}
