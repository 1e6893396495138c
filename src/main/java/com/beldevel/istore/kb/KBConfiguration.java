/*
 * Holds one component's configuration. The constructor derives the properties file path, two
 * XML-related paths and three data subdirectories from a root path. loadFromFile then reads
 * boolean filter flags from that properties file into public fields, builds a SPARQL CONSTRUCT
 * query from the three triple-store blank-node flags, and finally passes the loaded properties to
 * the subclass through componentSpecificHandler. Ontology files, their paths, rule paths and a
 * namespace-to-file map are computed on first request and cached in fields. The config, the flags
 * and the query are set only by loadFromFile, so it must run before getSummary or
 * getAllTriplesQuery give useful results.
 */
package com.beldevel.istore.kb;

import com.beldevel.istore.util.ParsingUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.convert.DefaultListDelimiterHandler;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.io.FileUtils;
import org.apache.jena.ontology.OntDocumentManager;
import org.apache.jena.ontology.OntModelSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class KBConfiguration {
	// keys for properties
	private static final String TBOX_DIR = "onts";
	/**
	 * RULES_DIR, BINDINGS_DIR and TBOX_DIR above are subdirectory names that setDataPath appends
	 * to the data path; they are not property keys.
	 */
	private static final String RULES_DIR = "rules";
	private static final String BINDINGS_DIR = "bindings";
	/**
	 * The three triple.store keys feed buildAllTriplesQuery; the reasoner keys below are only
	 * copied into public fields by this class.
	 */
	private static final String TRIPLE_STORE_SKIP_BLANK_SUBJECTS_KEY = "triple.store.skip.blank.subjects";
	private static final String TRIPLE_STORE_SKIP_BLANK_PREDICATES_KEY = "triple.store.skip.blank.predicates";
	private static final String TRIPLE_STORE_SKIP_BLANK_OBJECTS_KEY = "triple.store.skip.blank.objects";
	private static final String SKIP_BLANK_SUBJECTS_KEY = "reasoner.skip.blank.subjects";
	private static final String SKIP_BLANK_PREDICATES_KEY = "reasoner.skip.blank.predicates";
	private static final String SKIP_BLANK_OBJECTS_KEY = "reasoner.skip.blank.objects";
	private static final String SKIP_NOTHING_SUBJECTS_KEY = "reasoner.skip.nothing.subjects";
	private static final String SKIP_TYPE_THING_KEY = "reasoner.skip.type.thing";
	private static final String SKIP_TYPE_CLASS_KEY = "reasoner.skip.type.class";
	private static final String SKIP_TYPE_RESOURCE_KEY = "reasoner.skip.type.resource";
	private static final String SKIP_TYPE_PROPERTY_KEY = "reasoner.skip.type.property";
	private static final String SKIP_DOMAINS_KEY = "reasoner.skip.domains";
	private static final String SKIP_RANGES_KEY = "reasoner.skip.ranges";
	private static final String SKIP_SUBCLASS_THING_KEY = "reasoner.skip.subclass.thing";
	private static final String SKIP_REFLECTIVE_SAMEAS_KEY = "reasoner.skip.reflective.sameAs";
	private static final String SKIP_REFLECTIVE_SUBCLASSOF_KEY = "reasoner.skip.reflective.subClassOf";
	private static final String SKIP_REFLECTIVE_EQUIVALENT_CLASS_KEY = "reasoner.skip.reflective.equivalentClass";
	private static final String SKIP_REFLECTIVE_EQUIVALENT_PROPERTY_KEY = "reasoner.skip.reflective.equivalentProperty";
	private static final String SKIP_REFLECTIVE_SUBPROPERTY_KEY = "reasoner.skip.reflective.subPropertyOf";
	private static final String SKIP_PRIMITIVE_SUBJECTS_KEY = "reasoner.skip.primitive.subjects";
	private static final String SKIP_BASEVISOR_INTERNAL_TRIPLES_KEY = "reasoner.skip.internal.triples";
	private static final String SKIP_XSD_ASSERTIONS_KEY = "reasoner.skip.xsd.assertions";

	/**
	 * getSummary prints keys in this order, so a key added above but not listed here never appears
	 * in the summary.
	 */
	private static final List<String> KEYS = Arrays.asList(TRIPLE_STORE_SKIP_BLANK_SUBJECTS_KEY,
			TRIPLE_STORE_SKIP_BLANK_PREDICATES_KEY, TRIPLE_STORE_SKIP_BLANK_OBJECTS_KEY, SKIP_BLANK_SUBJECTS_KEY,
			SKIP_BLANK_PREDICATES_KEY, SKIP_BLANK_OBJECTS_KEY, SKIP_NOTHING_SUBJECTS_KEY, SKIP_TYPE_THING_KEY,
			SKIP_TYPE_CLASS_KEY, SKIP_TYPE_RESOURCE_KEY, SKIP_TYPE_PROPERTY_KEY, SKIP_DOMAINS_KEY, SKIP_RANGES_KEY,
			SKIP_SUBCLASS_THING_KEY, SKIP_REFLECTIVE_SAMEAS_KEY, SKIP_REFLECTIVE_SUBCLASSOF_KEY,
			SKIP_REFLECTIVE_EQUIVALENT_CLASS_KEY, SKIP_REFLECTIVE_EQUIVALENT_PROPERTY_KEY,
			SKIP_REFLECTIVE_SUBPROPERTY_KEY, SKIP_PRIMITIVE_SUBJECTS_KEY, SKIP_BASEVISOR_INTERNAL_TRIPLES_KEY,
			SKIP_XSD_ASSERTIONS_KEY);

	// defaults
	private static final boolean TRIPLE_STORE_SKIP_BLANK_SUBJECT_DEFAULT = true;
	/**
	 * Every default, the one above included, is true, so a key absent from the file switches its
	 * skip on.
	 */
	private static final boolean TRIPLE_STORE_SKIP_BLANK_PREDICATES_DEFAULT = true;
	private static final boolean TRIPLE_STORE_SKIP_BLANK_OBJECTS_DEFAULT = true;
	private static final boolean SKIP_BLANK_SUBJECTS_DEFAULT = true;
	private static final boolean SKIP_BLANK_PREDICATES_DEFAULT = true;
	private static final boolean SKIP_BLANK_OBJECTS_DEFAULT = true;
	private static final boolean SKIP_NOTHING_SUBJECTS_DEFAULT = true;
	private static final boolean SKIP_TYPE_THING_DEFAULT = true;
	private static final boolean SKIP_TYPE_CLASS_DEFAULT = true;
	private static final boolean SKIP_TYPE_RESOURCE_DEFAULT = true;
	private static final boolean SKIP_TYPE_PROPERTY_DEFAULT = true;
	private static final boolean SKIP_DOMAINS_DEFAULT = true;
	private static final boolean SKIP_RANGES_DEFAULT = true;
	private static final boolean SKIP_SUBCLASS_THING_DEFAULT = true;
	private static final boolean SKIP_REFLECTIVE_SAMEAS_DEFAULT = true;
	private static final boolean SKIP_REFLECTIVE_SUBCLASSOF_DEFAULT = true;
	private static final boolean SKIP_REFLECTIVE_EQUIVALENT_CLASS_DEFAULT = true;
	private static final boolean SKIP_REFLECTIVE_EQUIVALENT_PROPERTY_DEFAULT = true;
	private static final boolean SKIP_REFLECTIVE_SUBPROPERTY_DEFAULT = true;
	private static final boolean SKIP_PRIMITIVE_SUBJECTS_DEFAULT = true;
	private static final boolean SKIP_BASEVISOR_INTERNAL_TRIPLES_DEFAULT = true;
	private static final boolean SKIP_XSD_ASSERTIONS_DEFAULT = true;

	// instance variables
	public Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
	/**
	 * These flags keep Java's default of false, not the defaults above, until loadFromFile assigns
	 * them.
	 */
	public boolean TRIPLE_STORE_SKIP_BLANK_SUBJECTS;
	public boolean TRIPLE_STORE_SKIP_BLANK_PREDICATES;
	public boolean TRIPLE_STORE_SKIP_BLANK_OBJECTS;
	public boolean SKIP_BLANK_SUBJECTS;
	public boolean SKIP_BLANK_PREDICATES;
	public boolean SKIP_BLANK_OBJECTS;
	public boolean SKIP_NOTHING_SUBJECTS;
	public boolean SKIP_TYPE_THING;
	public boolean SKIP_TYPE_CLASS;
	public boolean SKIP_TYPE_RESOURCE;
	public boolean SKIP_TYPE_PROPERTY;
	public boolean SKIP_DOMAINS;
	public boolean SKIP_RANGES;
	public boolean SKIP_SUBCLASS_THING;
	public boolean SKIP_REFLECTIVE_SAMEAS;
	public boolean SKIP_REFLECTIVE_SUBCLASSOF;
	public boolean SKIP_REFLECTIVE_EQUIVALENT_CLASS;
	public boolean SKIP_REFLECTIVE_EQUIVALENT_PROPERTY;
	public boolean SKIP_REFLECTIVE_SUBPROPERTY;
	public boolean SKIP_PRIMITIVE_SUBJECTS;
	public boolean SKIP_BASEVISOR_INTERNAL_TRIPLES;
	public boolean SKIP_XSD_ASSERTIONS;
	/**
	 * Stays null until loadFromFile builds it from the triple-store flags.
	 */
	private String GET_ALL_TRIPLES;

	/**
	 * A null cache means "not computed yet". reloadResources resets ontologyFiles, ontologyPaths
	 * and rulePaths, but uri_map is never reset once built.
	 */
	private Collection<File> ontologyFiles = null;
	private Collection<String> ontologyPaths = null;
	private Collection<String> rulePaths = null;
	private Map<String, String> uri_map = null;

	/**
	 * Fallback for both the config path and the data path when either is given as null.
	 */
	private final String rootPath;
	private File configFile;
	private String configName;
	/**
	 * Both this path and the one below are set by setConfigPath, in the same directory as the
	 * properties file.
	 */
	private String basevisorConfPath;
	private String basevisorXSDConfPath;

	/**
	 * These three directories are assigned by setDataPath and may not exist on disk.
	 */
	private File tboxDirectory = null;
	private File rulesDirectory = null;
	private File bindingsDirectory = null;

	/**
	 * Null until loadFromFile succeeds.
	 */
	protected PropertiesConfiguration config;
	protected Logger logger;

	/**
	 * The asserts only run when the JVM enables assertions. For example, name "kb", rootPath
	 * "/opt/istore" and a null confPath give a config file of "/opt/istore/kb.properties".
	 */
	protected KBConfiguration(String name, String rootPath, String confPath, String dataPath) {
		assert name != null && name.length() > 0 : "Configurations must be named.";
		assert rootPath != null && rootPath.length() > 0 : "Configurations must be located by relative or absolute root path.";

		this.configName = name;
		this.rootPath = rootPath;
		// configName must already be assigned here, because setConfigPath builds the file name
		// from it.
		setConfigPath(confPath);
		setDataPath(dataPath);

		// The logger is keyed to KBConfiguration even for subclasses; setLogger can replace it.
		this.logger = LoggerFactory.getLogger(KBConfiguration.class);
	}

	/**
	 * @param path If null, the InferenceStore root path is used.
	 */
	public void setConfigPath(String path) {
		if (path == null)
			path = this.rootPath;

		// Adds a trailing separator so that names can be concatenated directly, e.g. "conf"
		// becomes "conf/" and then "conf/kb.properties" on a Unix separator.
		if (!path.endsWith(File.separator))
			path += File.separator;

		String configFilePath = path + configName + ".properties";
		configFile = new File(configFilePath);

		// The XML and XSD file names are fixed; only their directory follows the config path.
		basevisorConfPath = path + "bvrconfig.xml";
		basevisorXSDConfPath = path + "configuration.xsd";
	}

	public String getRootPath() {
		return rootPath;
	}

	/**
	 * @param path If null, the InferenceStore root path is used.
	 */
	public void setDataPath(String path) {
		if (path == null)
			path = this.rootPath;

		if (!path.endsWith(File.separator))
			path += File.separator;

		// For example, data path "/data" gives "/data/onts", "/data/rules" and "/data/bindings".
		// The cached file lists are not cleared here, so call reloadResources after changing the
		// path.
		this.tboxDirectory = new File(path + TBOX_DIR);
		this.rulesDirectory = new File(path + RULES_DIR);
		this.bindingsDirectory = new File(path + BINDINGS_DIR);
	}

	public Charset getCharset() {
		return DEFAULT_CHARSET;
	}

	public String getBvrConfigPath() {
		return basevisorConfPath;
	}

	public String getBvrConfigSchemaPath() {
		return basevisorXSDConfPath;
	}

	/**
	 * Each cache is nulled before its getter runs, so the getter recomputes it. Ontology files
	 * come first because ontologyPaths iterates getOntologyFiles.
	 */
	public void reloadResources() {
		logger.debug("Reloading the list of ontology and rule files...");

		ontologyFiles = null;
		getOntologyFiles();
		ontologyPaths = null;
		ontologyPaths();

		rulePaths = null;
		rulePaths();
	}

	public String getBindingsDirectoryPath() {
		return bindingsDirectory.getAbsolutePath();
	}

	public Collection<File> getOntologyFiles() {
		// A missing directory is created, so on a fresh setup the search below finds nothing and
		// the result is empty rather than an error.
		if (!tboxDirectory.exists()) {
			logger.trace("TBox ontologies directory '{}' does not exist, creating one.",
					tboxDirectory.getAbsolutePath());
			tboxDirectory.mkdirs();
		}

		logger.info("Looking for ontologies in {}", tboxDirectory.getAbsolutePath());
		if (ontologyFiles == null) {
			logger.trace("Looking for ontologies in directory '{}'", tboxDirectory.getAbsolutePath());
			// Searches subdirectories recursively for the owl and rdf extensions. The result is
			// cached until reloadResources nulls it.
			ontologyFiles = FileUtils.listFiles(tboxDirectory, new String[] { "owl", "rdf" }, true);
		}

		return (ontologyFiles == null) ? Collections.emptyList() : ontologyFiles;
	}

	public Stream<String> ontologyPaths() {
		// The HashSet collapses duplicate paths, and the stream's order is unspecified.
		if (ontologyPaths == null) {
			ontologyPaths = new HashSet<String>();
			for (File f : getOntologyFiles()) {
				ontologyPaths.add(f.getAbsolutePath());
			}
		}

		return ontologyPaths.stream();
	}

	public Stream<String> rulePaths() {
		// If rules directory is missing or empty we can skip
		if (rulesDirectory.exists() && rulesDirectory.isDirectory() && rulesDirectory.list().length != 0) {
			if (rulePaths == null) {
				rulePaths = new HashSet<String>();
				// Unlike ontologies, rules are taken only from the top level of the directory
				// (recursive flag false), with the bvr extension.
				for (File f : FileUtils.listFiles(rulesDirectory, new String[] { "bvr" }, false)) {
					rulePaths.add(f.getAbsolutePath());
				}
			}

			return rulePaths.stream();
		} else {
			return Stream.empty();
		}
	}

	/**
	 * Maps each ontology's base namespace to the file's URI string. If two files report the same
	 * namespace, the one iterated later overwrites the earlier entry.
	 */
	public Map<String, String> getUriMap() {
		if (uri_map == null) {
			uri_map = new HashMap<>();

			for (File f : getOntologyFiles()) {
				String ns = ParsingUtils.getBaseNamespaceForOntology(f);
				// Files without a namespace are logged and left out of the map rather than failing
				// the whole build.
				if (ns == null)
					logger.error("Ontology file " + f.getPath() + " does not have a default namespace.");
				else
					uri_map.put(ns, f.toURI().toString());
			}
		}

		return uri_map;
	}

	/**
	 * Each call returns a new spec whose document manager has import processing turned off, so
	 * owl:imports statements are not followed when models are read.
	 */
	public static OntModelSpec getOntModelSpec() {
		// A copy, so that Jena's shared OWL_MEM spec keeps its own document manager.
		OntModelSpec spec = new OntModelSpec(OntModelSpec.OWL_MEM);
		OntDocumentManager mgr = new OntDocumentManager();
		mgr.setProcessImports(false);
		spec.setDocumentManager(mgr);
		return spec;
	}

	/**
	 * Populate the instance variables from properties file.
	 */
	public final void loadFromFile() throws TripleStoreConfigurationException {
		logger.debug("Reading configuration from {}", configFile.getAbsolutePath());

		// Checks existence and readability up front, so a missing file yields this message instead
		// of a builder error.
		if (!configFile.exists() || !configFile.canRead()) {
			throw new TripleStoreConfigurationException(
					"Failed to locate the configuration file " + configFile.getAbsolutePath());
		}

		Parameters params = new Parameters();
		// Comma-delimited values are split into lists. Getters called without a default throw when
		// a key is missing, which affects subclasses reading config in componentSpecificHandler.
		FileBasedConfigurationBuilder<PropertiesConfiguration> builder = new FileBasedConfigurationBuilder<PropertiesConfiguration>(
				PropertiesConfiguration.class)
				.configure(params.fileBased().setFile(configFile)
						.setListDelimiterHandler(new DefaultListDelimiterHandler(',')).setThrowExceptionOnMissing(true));

		try {
			config = builder.getConfiguration();
		} catch (ConfigurationException e) {
			String msg = "Failed to load InferenceStore configuration from the file " + configFile.getAbsolutePath();
			logger.error(msg, e);
			throw new TripleStoreConfigurationException(msg, e);
		}

		// Load specific to reasoner against tbox
		TRIPLE_STORE_SKIP_BLANK_SUBJECTS = config.getBoolean(TRIPLE_STORE_SKIP_BLANK_SUBJECTS_KEY,
				TRIPLE_STORE_SKIP_BLANK_SUBJECT_DEFAULT);
		TRIPLE_STORE_SKIP_BLANK_PREDICATES = config.getBoolean(TRIPLE_STORE_SKIP_BLANK_PREDICATES_KEY,
				TRIPLE_STORE_SKIP_BLANK_PREDICATES_DEFAULT);
		TRIPLE_STORE_SKIP_BLANK_OBJECTS = config.getBoolean(TRIPLE_STORE_SKIP_BLANK_OBJECTS_KEY,
				TRIPLE_STORE_SKIP_BLANK_OBJECTS_DEFAULT);
		// Each getBoolean call here passes a default, which is returned when the key is absent
		// from the file.
		SKIP_BLANK_SUBJECTS = config.getBoolean(SKIP_BLANK_SUBJECTS_KEY, SKIP_BLANK_SUBJECTS_DEFAULT);
		SKIP_BLANK_PREDICATES = config.getBoolean(SKIP_BLANK_PREDICATES_KEY, SKIP_BLANK_PREDICATES_DEFAULT);
		SKIP_BLANK_OBJECTS = config.getBoolean(SKIP_BLANK_OBJECTS_KEY, SKIP_BLANK_OBJECTS_DEFAULT);
		SKIP_NOTHING_SUBJECTS = config.getBoolean(SKIP_NOTHING_SUBJECTS_KEY, SKIP_NOTHING_SUBJECTS_DEFAULT);
		SKIP_TYPE_THING = config.getBoolean(SKIP_TYPE_THING_KEY, SKIP_TYPE_THING_DEFAULT);
		SKIP_TYPE_CLASS = config.getBoolean(SKIP_TYPE_CLASS_KEY, SKIP_TYPE_CLASS_DEFAULT);
		SKIP_TYPE_RESOURCE = config.getBoolean(SKIP_TYPE_RESOURCE_KEY, SKIP_TYPE_RESOURCE_DEFAULT);
		SKIP_TYPE_PROPERTY = config.getBoolean(SKIP_TYPE_PROPERTY_KEY, SKIP_TYPE_PROPERTY_DEFAULT);
		SKIP_DOMAINS = config.getBoolean(SKIP_DOMAINS_KEY, SKIP_DOMAINS_DEFAULT);
		SKIP_RANGES = config.getBoolean(SKIP_RANGES_KEY, SKIP_RANGES_DEFAULT);
		SKIP_SUBCLASS_THING = config.getBoolean(SKIP_SUBCLASS_THING_KEY, SKIP_SUBCLASS_THING_DEFAULT);
		SKIP_REFLECTIVE_SAMEAS = config.getBoolean(SKIP_REFLECTIVE_SAMEAS_KEY, SKIP_REFLECTIVE_SAMEAS_DEFAULT);
		SKIP_REFLECTIVE_SUBCLASSOF = config.getBoolean(SKIP_REFLECTIVE_SUBCLASSOF_KEY,
				SKIP_REFLECTIVE_SUBCLASSOF_DEFAULT);
		SKIP_REFLECTIVE_EQUIVALENT_CLASS = config.getBoolean(SKIP_REFLECTIVE_EQUIVALENT_CLASS_KEY,
				SKIP_REFLECTIVE_EQUIVALENT_CLASS_DEFAULT);
		SKIP_REFLECTIVE_EQUIVALENT_PROPERTY = config.getBoolean(SKIP_REFLECTIVE_EQUIVALENT_PROPERTY_KEY,
				SKIP_REFLECTIVE_EQUIVALENT_PROPERTY_DEFAULT);
		SKIP_REFLECTIVE_SUBPROPERTY = config.getBoolean(SKIP_REFLECTIVE_SUBPROPERTY_KEY,
				SKIP_REFLECTIVE_SUBPROPERTY_DEFAULT);
		SKIP_PRIMITIVE_SUBJECTS = config.getBoolean(SKIP_PRIMITIVE_SUBJECTS_KEY, SKIP_PRIMITIVE_SUBJECTS_DEFAULT);
		SKIP_BASEVISOR_INTERNAL_TRIPLES = config.getBoolean(SKIP_BASEVISOR_INTERNAL_TRIPLES_KEY,
				SKIP_BASEVISOR_INTERNAL_TRIPLES_DEFAULT);
		SKIP_XSD_ASSERTIONS = config.getBoolean(SKIP_XSD_ASSERTIONS_KEY, SKIP_XSD_ASSERTIONS_DEFAULT);

		// everything else
		this.GET_ALL_TRIPLES = buildAllTriplesQuery();
		// Runs last, so subclasses see the flags and the query already set.
		componentSpecificHandler(configFile, config);
	}

	/**
	 * Prints the raw property values rather than the applied flags. For example, a file without
	 * reasoner.skip.domains shows "reasoner.skip.domains = null" while SKIP_DOMAINS is true.
	 */
	public String getSummary() {
		StringBuffer sb = new StringBuffer();
		KEYS.forEach(key -> {
			sb.append("\n\t" + key + " = " + config.getProperty(key));
		});
		return sb.toString();
	}

	/**
	 * Example: with s true, p false and o true, the filter reads "FILTER (!isBlank(?s) &&
	 * !isBlank(?o) && IRI(<...owl#imports>) != ?p)". Each enabled flag adds a term ending in "&&",
	 * and the imports comparison closes the expression.
	 */
	private String buildAllTriplesQuery() {
		boolean s = this.TRIPLE_STORE_SKIP_BLANK_SUBJECTS;
		boolean p = this.TRIPLE_STORE_SKIP_BLANK_PREDICATES;
		boolean o = this.TRIPLE_STORE_SKIP_BLANK_OBJECTS;

		StringBuffer sb = new StringBuffer("CONSTRUCT {?s ?p ?o} \nWHERE {\n\t?s ?p ?o");
		String q = "";

		// With all three flags off, no FILTER is emitted at all, so owl:imports triples are
		// returned too.
		if (!s && !p && !o) {
			logger.warn(
					"All blanks are configured to be passed to the inference engine -- it may result in unexpected behavior.");
			q = sb.toString() + "}";
		} else {
			sb.append("\n\tFILTER (");
			sb.append("" + (s ? "!isBlank(?s) && " : ""));
			sb.append("" + (p ? "!isBlank(?p) && " : ""));
			sb.append("" + (o ? "!isBlank(?o) && " : ""));
			q = sb.toString();
			// Whenever any flag is on, owl:imports triples are excluded as well.
			q += ("IRI(<http://www.w3.org/2002/07/owl#imports>) != ?p)\n" + "}");
		}

		return q;
	}

	/**
	 * Returns null before loadFromFile has run.
	 */
	public String getAllTriplesQuery() {
		return GET_ALL_TRIPLES;
	}

	public void setLogger(Logger logr) {
		this.logger = logr;
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * Perform custom build actions.
	 *
	 * Extend the parsing of the configuration file with any custom configuration
	 * needed for the particular class extending this class. Called from the
	 * loadFromFile method.
	 *
	 * @param configFile Configuration file
	 * @param config     Properties from the configuration file.
	 */
	public abstract void componentSpecificHandler(File configFile, PropertiesConfiguration config);
}
