package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseFactory;
import com.beldevel.bvr.BaseSource;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.query.SortOrder;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Compile a base VISor document, and the documents it includes, into a base factory.
 */
public class BaseCompiler extends BaseParser {

    // The context bit mask that selects elements; it stays set across compilations.
    private short contexts = 0;
    // Absolute URIs of the OWL 2 documents included; kept until cleared by the caller.
    private final Set<String> owl2Includes = new LinkedHashSet<>();
    private SortOrder factOrder = SortOrder.RANDOM;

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
        throw new UnsupportedOperationException("NOT WRITTEN YET");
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
}
