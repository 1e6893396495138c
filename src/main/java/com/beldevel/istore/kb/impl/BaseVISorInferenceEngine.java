/*
 * Runs BaseVISor's owl2rl rules over a triple store's contents and writes back only the newly
 * derived triples. runInference builds the compiler once, on the first call. After that, every
 * call dumps the store to an RDF file, compiles a document including owl2rl and that file into a
 * fresh rete, snapshots its facts, runs it, and filters the new facts through the configuration's
 * SKIP flags in getDiff. The selected facts are serialized as RDF/XML, their blank nodes are
 * renamed to URIs by unblank, and the result is inserted through TripleStoreUtils.insertRDF. The
 * compiler, the latest rete and the blank counter persist between calls, so each instance carries
 * state.
 */
package com.beldevel.istore.kb.impl;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseFactory;
import com.beldevel.bvr.BaseSource;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Observer;
import com.beldevel.bvr.VersionInfo;
import com.beldevel.bvr.compile.DocumentCompiler;
import com.beldevel.bvr.compile.NullFactory;
import com.beldevel.bvr.rete.ReteEvent;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.store.FactBase;
import com.beldevel.bvr.store.PlainFactBase;
import com.beldevel.bvr.thing.AbbrMap;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingType;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.istore.kb.InferenceEngine;
import com.beldevel.istore.kb.InferenceEngineException;
import com.beldevel.istore.kb.KBConfiguration;
import com.beldevel.istore.kb.TripleStore;
import com.beldevel.istore.kb.TripleStoreException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of the inference engine using BaseVISor.
 */
class BaseVISorInferenceEngine implements InferenceEngine, Observer {

    /**
     * Prefix of the URIs that replace inferred blank nodes; unblank appends blankCounter to it, so
     * a counter of 7 gives id-7.
     */
    private static final String INFERRED_BLANK_NS_PREFIX =
        "http://inferred-blank/id-";


    /**
     * Matches a blank node in the serialized output together with its enclosing double quotes, so
     * group(0) is the whole quoted token and the replacement must add the quotes back.
     */
    private static final Pattern FIND_BLANK_PATTERN =
        Pattern.compile("\\\"#\\(blank_([0-9]+)\\)\\\"");

    /**
     * Running number for blank replacements that is never reset, so blanks from later runInference
     * calls on the same engine get URIs distinct from earlier ones.
     */
    private long blankCounter;

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * BaseVISor's own logger, handed to the DocumentCompiler in initialize.
     */
    private final BaseLogger log = new BaseLogger("com.beldevel.basevisor");

    /**
     * Built once by initialize and reused; each call compiles a new document with it.
     */
    private DocumentCompiler compiler;

    /**
     * Replaced on every loadRdfFromTripleStore; a null or NullFactory value is rejected there.
     */
    private BaseFactory baseFactory;

    /**
     * Rete for the current call, rebuilt on each load; runInference and toRDF read it, so
     * loadRdfFromTripleStore must run before them.
     */
    private ReteNet tboxRete;

    /**
     * Set only after the compiler is built, so a failed initialize is tried again on the next
     * call.
     */
    private boolean initialized = false;

    /**
     * Supplies the BaseVISor configuration paths, the URI map, the file dump settings for
     * toRdfFile, the path lists for makeBvrDoc and the SKIP flags read by getDiff.
     */
    private KBConfiguration iStoreConfig;


    /**
     * Only stores the configuration; compiling is deferred to the first runInference call.
     */
    BaseVISorInferenceEngine(KBConfiguration config) {
        this.iStoreConfig = config;
        this.logger.trace("Using BaseVISor version {}", VersionInfo.getVersion());
        this.blankCounter = 0;
    }


    @Override
    public void runInference(TripleStore tripleStore)
    throws TripleStoreException, InferenceEngineException {
        // Run initialization only once, the first time runInference is
        // called.
        if (!this.initialized)
            this.initialize();
        // The whole current store is loaded on each call, so triples inserted by earlier calls
        // count as asserted and are not reported again.
        this.loadRdfFromTripleStore(tripleStore);
        // deltaRdf is null when the rete did not grow or getDiff selected nothing; it is passed on
        // to insertRDF as is.
        String deltaRdf = this.runInference();
        TripleStoreUtils.insertRDF(tripleStore, deltaRdf);
    }


    /**
     * Builds the compiler from the configured BaseVISor file and schema paths, the URI map, this
     * engine as observer and the shared logger. It then registers the newResource attachments on
     * the compiler's own ThingFactory, so generated assets come from the same factory as the
     * compiled facts.
     */
    private void initialize()
    throws InferenceEngineException {
        this.logger.debug("Initializing the Rete network...");
        try {
            Configuration config = new Configuration(
                new BaseSource(this.iStoreConfig.getBvrConfigPath()),
                this.iStoreConfig.getBvrConfigSchemaPath());
            this.compiler = new DocumentCompiler(config, this.iStoreConfig.getUriMap(), this, 0, this.log);
            this.compiler.register(new DeVISorProceduralAttachments(this.compiler.getThingFactory()));
        } catch (Exception e) {
            // Any failure is wrapped here, and initialized stays false.
            throw new InferenceEngineException("Failed to initialize BaseVISor.", e);
        }
        this.initialized = true;
        this.logger.debug("Initialization complete");
    }


    /**
     * Compile the contents of the triple store to find the TBox rete.
     * Asserted and inferred facts combined together are used to define the TBox.
     */
    private void loadRdfFromTripleStore(TripleStore tripleStore)
    throws TripleStoreException, InferenceEngineException {
        try {
            // Load the KB RDF from the triple store into a file.
            this.logger.info("Loading RDF from the triple store");
            // toRdfFile writes the full store contents to a file, and the compiled document
            // includes that file by absolute path.
            File currentRdf = TripleStoreUtils.toRdfFile(tripleStore, this.iStoreConfig);
            this.logger.info("Loading the following RDF file into BaseVISor: {}",
                currentRdf.getAbsolutePath());
            // Recompile the BVR document embedding the RDF, combined
            // with OWL2RL, on the fly.
            DocumentCompiler.CompilationResult compResult =
                this.compiler.compileString(this.makeInsertBVR(currentRdf));

            // A null or NullFactory factory is treated as a failed compile; the RuntimeException
            // thrown for it is not covered by the catch below and reaches the caller unwrapped.
            this.baseFactory = compResult.getBaseFactory();
            if (this.baseFactory == null
                    || this.baseFactory instanceof NullFactory) {
                this.logger.error("Failed to process the rules document : baseFactory = {}",
                    this.baseFactory);
                throw new RuntimeException("Failed to process the rules document.");
            }
            // Uses the compiled rete when one is returned, otherwise asks the new factory to
            // construct one.
            this.tboxRete = compResult.getRete() == null
                ? this.baseFactory.constructReteNet()
                : compResult.getRete();
        } catch (IOException | BaseException e) {
            // IOException from the file dump and BaseException from compiling are both wrapped in
            // the same engine exception.
            throw new InferenceEngineException("Failed to insert the RDF facts from the triple store into the inference engine's KB.", e);
        }
    }


    /**
     * Compares fact counts before and after running the rete, computes the filtered difference
     * only when the count grew, and returns it as RDF/XML or null.
     */
    private String runInference()
    throws InferenceEngineException {
        this.logger.info("Making a snapshot of the KB ({} facts)..", this.tboxRete.getFactCount());
        // Copied into a HashSet before run adds facts; getDiff then relies on Fact equals and
        // hashCode to recognise which facts were asserted.
        Set<Fact> assertedFacts = new HashSet<>(Arrays.asList(this.tboxRete.getFacts()));
        final int beforeCount = assertedFacts.size();
        this.logger.debug("Running inference...");
        try {
            this.tboxRete.run();
        } catch (BaseException e) {
            throw new InferenceEngineException("An error occurred while running BaseVISor.", e);
        }
        // A raised halt signal is reported as an inconsistent KB and aborts the call before
        // anything is written back.
        if (this.tboxRete.getHaltSignal())
            throw new InferenceEngineException("The KB is inconsistent, cannot procede with inference.");
        final int afterCount = this.tboxRete.getFactCount();
        // Only the counts decide here: for example, 120 facts before and 120 after returns null
        // without calling getDiff.
        if (beforeCount >= afterCount) {
            this.logger.debug("No new facts were inferred.");
            return null;
        } else {
            // For example, 100 facts before and 130 after gives 30 inferred facts to inspect.
            final int inferredCount = (afterCount - beforeCount);
            this.logger.trace("KB change: {} --> {}. Inspecting the {} inferred fact(s).",
                    beforeCount, afterCount, inferredCount);
            FactBase fb = this.getDiff(this.tboxRete, assertedFacts);
            // Filtering can remove every new fact, which also yields null; for example, 30
            // inferred facts that are all rdf:type owl:Thing are all removed when SKIP_TYPE_THING
            // is set.
            if (fb == null || ArrayUtils.isEmpty(fb.getFacts())) {
                this.logger.debug("{} facts were inferred, but none were selected.", inferredCount);
                return null;
            } else {
                this.logger.debug("{} fact(s) were inferred, {} were selected.",
                    inferredCount, fb.getFacts().length);
                return this.toRDF(fb);
            }
        }
    }


    /**
     * Wraps the fact base's fast RDF serialization in an rdf:RDF element whose declarations come
     * from the rete's abbreviation map, then renames the blank nodes.
     */
    private String toRDF(FactBase fb) {
        StringBuilder sb = new StringBuilder();
        sb.append("<rdf:RDF");
        AbbrMap abbreviations = this.tboxRete.getAbbreviations();
        // Written after "<rdf:RDF" and before ">", so whatever the map emits lands inside the root
        // start tag.
        abbreviations.displayGlobalDeclarations(sb, "  ");
        sb.append(">"
                + fb.toRDFFast(abbreviations,
                        this.tboxRete.getThingFactory())
                + "</rdf:RDF>\n");
        return this.unblank(sb.toString());
    }


    /**
     * Rewrites BaseVISor's serialization of blank nodes. Within an rdf:RDF
     * document, an inferred blank URI looks like:
     *
     *   "#(blank_12)"
     *
     * This method converts them to names that have a URI form, numbered with
     * a running counter, like:
     *   "http://inferred-blank/id-0"
     */
    private String unblank(String rdf) {
        // Null, empty or whitespace-only input is returned unchanged.
        if (StringUtils.isBlank(rdf))
            return rdf;

        // Find all the blanks.
        Matcher m = FIND_BLANK_PATTERN.matcher(rdf);
        // A set, so each distinct blank gets exactly one counter value and all of its occurrences
        // share the same URI.
        Set<String> blanks = new HashSet<>();
        // The first find is separate only so the no-blank case can be logged.
        if (m.find()) {
            blanks.add(m.group(0));
            while (m.find())
                blanks.add(m.group(0));
            this.logger.trace("Blanks in the document for the triple store: {}", blanks);
            for (String blank : blanks) {
                // Quotes are added back because group(0) included them. For example, with the
                // counter at 5, the blanks "#(blank_12)" and "#(blank_3)" become id-5 and id-6 in
                // HashSet iteration order.
                String replacement = "\"" + INFERRED_BLANK_NS_PREFIX + this.blankCounter++ + "\"";
                this.logger.trace("Replacing {} with {}", blank, replacement);
                // Replaces every occurrence of that token, not just the first.
                rdf = StringUtils.replace(rdf, blank, replacement);
            }
        } else {
            this.logger.trace("No blanks in the document for the triple store.");
        }
        return rdf;
    }


    /**
     * Returns a set of facts that represents the gap between the current KB and
     * the asserted facts that is clipped according to the configuration.
     */
    private FactBase getDiff(ReteNet net, Collection<Fact> assertedFacts) {
        // Keeps a fact only if it is absent from the asserted snapshot and passes every clause
        // below; a clause guarded by a SKIP flag is always true when that flag is off.
        FactBase facts = new PlainFactBase();
        for (Fact f : net.getFacts()) {
            Thing s = f.getSubject();
            Thing p = f.getPredicate();
            Thing o = f.getObject();
            String ss = s.toString();
            String ps = p.toString();
            String os = o.toString();
            // Predicate and object tests compare the toString forms, ignoring case, with prefixed
            // names such as rdf:type. One clause has no flag: a blank object under rdf:type,
            // rdfs:range, rdfs:domain, rdfs:subClassOf, owl:sameAs or owl:equivalentClass is
            // always dropped. The reflexive clause applies only when subject equals object; for
            // example, x owl:sameAs x is dropped when SKIP_REFLECTIVE_SAMEAS is set. Internal
            // triples are those whose predicate string starts with "#_".
            if (
                !assertedFacts.contains(f)
                && (
                    !this.iStoreConfig.SKIP_XSD_ASSERTIONS
                    || !s.getType().isXSD()
                )
                && (
                    !this.iStoreConfig.SKIP_BLANK_SUBJECTS
                    || !s.getType().equals(ThingType.BLANK_ASSET)
                )
                && (
                    !this.iStoreConfig.SKIP_BLANK_PREDICATES
                    || !p.getType().equals(ThingType.BLANK_ASSET)
                )
                && (
                    !this.iStoreConfig.SKIP_BLANK_OBJECTS
                    || !o.getType().equals(ThingType.BLANK_ASSET)
                )
                && (
                    !o.getType().equals(ThingType.BLANK_ASSET)
                    || !(
                        ps.equalsIgnoreCase("rdf:type")
                        || ps.equalsIgnoreCase("rdfs:range")
                        || ps.equalsIgnoreCase("rdfs:domain")
                        || ps.equalsIgnoreCase("rdfs:subClassOf")
                        || ps.equalsIgnoreCase("owl:sameAs")
                        || ps.equalsIgnoreCase("owl:equivalentClass")
                    )
                )
                && (
                    !this.iStoreConfig.SKIP_NOTHING_SUBJECTS
                    || !ss.equalsIgnoreCase("owl:Nothing")
                )
                && (
                    !this.iStoreConfig.SKIP_TYPE_THING
                    || !ps.equalsIgnoreCase("rdf:type")
                    || !os.equalsIgnoreCase("owl:Thing")
                )
                && (
                    !this.iStoreConfig.SKIP_TYPE_CLASS
                    || !ps.equalsIgnoreCase("rdf:type")
                    || !(
                        os.equalsIgnoreCase("owl:Class")
                        || os.equalsIgnoreCase("rdfs:Class")
                    )
                )
                && (
                    !this.iStoreConfig.SKIP_TYPE_RESOURCE
                    || !ps.equalsIgnoreCase("rdf:type")
                    || !os.equalsIgnoreCase("rdfs:Resource")
                )
                && (
                    !this.iStoreConfig.SKIP_TYPE_PROPERTY
                    || !ps.equalsIgnoreCase("rdf:type")
                    || !os.equalsIgnoreCase("rdf:Property")
                )
                && (
                    !this.iStoreConfig.SKIP_DOMAINS
                    || !ps.equalsIgnoreCase("rdfs:domain")
                )
                && (
                    !this.iStoreConfig.SKIP_RANGES
                    || !ps.equalsIgnoreCase("rdfs:range")
                )
                && (
                    !this.iStoreConfig.SKIP_SUBCLASS_THING
                    || !ps.equalsIgnoreCase("rdfs:subClassOf")
                    || !(
                        os.equalsIgnoreCase("owl:Thing")
                        || os.equalsIgnoreCase("rdfs:Resource")
                    )
                )
                && (
                    !s.equals(o)
                    || (
                        !this.iStoreConfig.SKIP_REFLECTIVE_SAMEAS
                        || !ps.equalsIgnoreCase("owl:sameAs")
                    ) && (
                        !this.iStoreConfig.SKIP_REFLECTIVE_SUBCLASSOF
                        || !ps.equalsIgnoreCase("rdfs:subClassOf")
                    ) && (
                        !this.iStoreConfig.SKIP_REFLECTIVE_EQUIVALENT_CLASS
                        || !ps.equalsIgnoreCase("owl:equivalentClass")
                    ) && (
                        !this.iStoreConfig.SKIP_REFLECTIVE_EQUIVALENT_PROPERTY
                        || !ps.equalsIgnoreCase("owl:equivalentProperty")
                    ) && (
                        !this.iStoreConfig.SKIP_REFLECTIVE_SUBPROPERTY
                        || !ps.equalsIgnoreCase("rdfs:subPropertyOf")
                    )
                )
                && (
                    !this.iStoreConfig.SKIP_PRIMITIVE_SUBJECTS
                    || !(
                        s.getType().equals(ThingType.PLAIN)
                        || s.getType().isNumeric()
                        || s.getType().isXsdString()
                        || s.getType().isXsdDateTime()
                    )
                )
                && (
                    !this.iStoreConfig.SKIP_BASEVISOR_INTERNAL_TRIPLES
                    || !(
                        ps.startsWith("#_")
                    )
                )
            ) {
                facts.insert(f);
            }
        }
        return facts;
    }


    /**
     * Builds a BVR document that includes owl2rl, each configured ontology path as an owl2 include
     * and each rule path as a BaseVISor include; the paths go into the attribute text as given.
     */
    private String makeBvrDoc(KBConfiguration iStoreConfig) {
        StringBuffer sb = new StringBuffer("<BaseVISor>\n\t");
        sb.append("<include name=\"owl2rl\" />");

        iStoreConfig.ontologyPaths().forEach(ont ->
            sb.append("\n\t<include lang=\"owl2\" path=\"" + ont + "\" />"));

        iStoreConfig.rulePaths().forEach(rule ->
            sb.append("\n\t<include lang=\"BaseVISor\" path=\"" + rule + "\" />"));

        String bvr = sb.append("\n</BaseVISor>").toString();
        logger.trace("Compiling the following BVR document:\n{}", bvr);
        return bvr;
    }


    /**
     * Builds the per-call document: owl2rl plus the dumped RDF file as an owl2 include, without
     * the configured ontology or rule paths.
     */
    private String makeInsertBVR(File rdfFile) {
        StringBuffer sb = new StringBuffer();
        sb.append("<BaseVISor>");
        sb.append("<include name=\"owl2rl\" />");
        sb.append("<include lang=\"owl2\" path=\"" + rdfFile.getAbsolutePath() + "\" />");
        sb.append("</BaseVISor>");
        return sb.toString();
    }


    /**
     * Every event is ignored; this engine is the observer given to the DocumentCompiler in
     * initialize.
     */
    @Override
    public void observe(ReteEvent event) { }

}
