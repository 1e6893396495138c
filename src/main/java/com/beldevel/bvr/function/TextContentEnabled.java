package com.beldevel.bvr.function;

/**
 * Marks functions whose call element may carry text content, which becomes a message argument,
 * e.g. &lt;println&gt;Hello&lt;/println&gt;.
 */
public interface TextContentEnabled
{
}
