/*
 * Drives one compilation. It parses the main document, then works through that document's include
 * list, parsing each rule-document include into the same parsed document and setting OWL 2
 * includes aside. It then downloads the RDF documents that are asked for and builds the rule graph
 * and the factory. The context mask and the OWL 2 include set persist between compilations. The
 * fact order is reset at each start and can be changed by the root element of any parsed document.
 * A BaseException ends the compilation with a NullFactory instead of propagating.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseFactory;
import com.beldevel.bvr.BaseSource;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.thing.BaseWorld;
import com.beldevel.bvr.vertex.QueryForm;
import com.beldevel.bvr.vertex.RootVertex;
import com.beldevel.bvr.vertex.RuleForm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Compile a rule document, and the documents it includes, into a base factory.
 */
public class BaseCompiler extends BaseParser {

    // The context bit mask that selects elements; it stays set across compilations.
    private short contexts = 0;
    // Absolute URIs of the OWL 2 documents included; kept until cleared by the caller.
    private final Set<String> owl2Includes = new LinkedHashSet<>();
    private SortOrder factOrder = SortOrder.RANDOM;

    // Builtin rule bases by name, as class path resources.
    private static final Map<String, String> BUILTIN_RULE_BASES =
            Map.of("owl2rl", "com/beldevel/bvr/compile/owl2rl.bvr");

    public BaseCompiler(Configuration configuration) throws BaseException {
        super(configuration, null, null);
    }

    /**
     * Compile the document at the given path or URL.
     */
    public BaseFactory compile(String baseFilename) throws BaseException {
        return compile(new BaseSource(baseFilename));
    }

    /**
     * Compile the document of the given source.
     */
    public BaseFactory compile(BaseSource source) throws BaseException {
        List<String> owl2 = new ArrayList<>();
        // The reset keeps an earlier compilation's order from carrying over. Every parsed root
        // element may set the order again, and the downloads below use whatever value the last one
        // left.
        factOrder = SortOrder.RANDOM;
        try {
            // The context names this source in messages and in the calls built while it is parsed,
            // until an include sets its own.
            states.setContext(source.toString());
            ParsedDocument doc = parse(source, null, null);
            if (doc == null) {
                throw new BaseException("Compiler", source + " is not a rule document");
            }
            // Each document is parsed once; included documents may add more includes.
            Set<String> parsed = new HashSet<>();
            // The root document counts as parsed, so an include of it, direct or indirect, is
            // skipped instead of looping.
            parsed.add(key(source));
            while (!doc.getIncludes().isEmpty()) {
                // Taking includes from the front while included documents append theirs at the
                // back handles includes breadth first, in document order.
                ParsedDocument.Include include = doc.getIncludes().remove(0);
                if ("owl2".equalsIgnoreCase(include.lang)) {
                    // OWL 2 documents are not parsed here; only their locations are collected.
                    owl2.add(include.location);
                    continue;
                }
                BaseSource included = (include.name != null)
                        ? builtinRuleBase(include.name) : new BaseSource(include.location);
                // key() compares files by their normalized absolute path, so one file reached
                // through two relative paths is parsed once.
                if (!parsed.add(key(included))) {
                    continue;
                }
                states.setContext(included.toString());
                try {
                    parse(included, include.excludes, doc);
                } catch (BaseException ex) {
                    // The message is rewrapped with the include's description, which names the
                    // including document and line.
                    throw new BaseException("Compiler", ex.getMessage() + " in the " + include);
                }
            }
            for (ParsedDownload download : doc.getDownloads()) {
                // Each download gets a fresh world built on the compiler's thing factory, and its
                // statements are handed to the parsed document in the current fact order.
                BaseWorld world = new BaseWorld(getThingFactory());
                world.initializeNamespaceCollection();
                world.initializeStatementCollection(factOrder);
                try (InputStream in = new URL(download.getLocation()).openStream()) {
                    world.downloadRDF(in, download.getLocation());
                } catch (IOException ex) {
                    throw new BaseException("Compiler", "Unable to download " + download + ": " + ex);
                }
                world.assertStatements(doc, factOrder);
            }
            BasicFactory factory = construct(doc);
            // Added only after construction succeeds, so a failed compilation leaves the set as it
            // was.
            owl2Includes.addAll(owl2);
            return factory;
        } catch (BaseException ex) {
            log.error("Compilation of " + source + " failed: " + ex.getMessage());
            // The failure is logged and returned inside a NullFactory instead of being thrown.
            return new NullFactory(this, ex);
        }
    }

    /**
     * What identifies a source among those parsed in one compilation.
     */
    private static String key(BaseSource source) {
        File file = source.getFile();
        // A file gets its normalized absolute path, so "rules/../a.bvr" and "a.bvr" give the same
        // key. URLs, resources and text are keyed by toString().
        return (file == null) ? source.toString() : file.getAbsoluteFile().toPath().normalize().toString();
    }

    /**
     * Build the rule graph of the parsed rules and the factory that holds it with the facts,
     * calls, queries and custom parameters.
     */
    @SuppressWarnings("unchecked")
    private BasicFactory construct(ParsedDocument doc) {
        String name = (doc.getName() != null) ? doc.getName() : "BaseVISor";
        RootVertex root = new RootVertex(name, doc.hasSalience());
        for (RuleForm rule : doc.getRules()) {
            // Each rule adds its vertices under the one root, in document order.
            rule.construct(root);
        }
        List<Map<String, String>> parameters = doc.getCustomParameters();
        BasicFactory factory = new BasicFactory(this, root, doc.getFacts().toArray(new Fact[0]),
                doc.getCalls().toArray(new Call[0]), doc.getRules().toArray(new RuleForm[0]),
                parameters.isEmpty() ? null : parameters.toArray(new Map[0]));
        for (Map.Entry<String, QueryForm> query : doc.getQueries().entrySet()) {
            factory.add(query.getKey(), query.getValue());
        }
        for (ParsedDownload download : doc.getDownloads()) {
            factory.add(download);
        }
        factory.setParsedDocument(doc);
        // Configuration comes last, after the queries, downloads and parsed document have been set
        // on the factory.
        factory.configure(configuration);
        return factory;
    }

    /**
     * The source of a builtin rule base, a resource next to this class, or null if there is no
     * such rule base.
     */
    static BaseSource builtinRuleBase(String name) {
        String resource = BUILTIN_RULE_BASES.get(name);
        // An unknown name gives null; the include parsing state reports that case when it reads
        // the element.
        return (resource == null) ? null : BaseSource.fromResource(resource);
    }

    /**
     * Compile a document given as text.
     */
    public BaseFactory compileString(String bvrText) throws BaseException {
        return compile(BaseSource.fromString(bvrText));
    }

    /**
     * Set the context bit mask used to select elements.
     */
    public void setContexts(short contextMask) {
        contexts = contextMask;
    }

    /**
     * The context bit mask; 0 selects every element.
     */
    public short getContexts() {
        return contexts;
    }

    /**
     * The absolute URIs of the OWL 2 documents included since the last clearOwl2Includes().
     */
    public Set<String> getOwl2Includes() {
        return owl2Includes;
    }

    public void clearOwl2Includes() {
        owl2Includes.clear();
    }

    /**
     * The order in which facts are asserted.
     */
    public SortOrder getFactOrder() {
        return factOrder;
    }

    /**
     * Set by the factOrder attribute of a document's root element.
     */
    void setFactOrder(SortOrder factOrder) {
        this.factOrder = factOrder;
    }
}
