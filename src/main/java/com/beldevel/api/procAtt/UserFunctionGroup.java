package com.beldevel.api.procAtt;

import java.util.Map;

/**
 * A bundle of user functions loaded from a jar. Implementations need a public no-arg constructor.
 */
public interface UserFunctionGroup
{
    /**
     * Returns the functions of the group, each under the name it is registered by, or null for
     * none.
     */
    Map<String, UserFunction> getUserFunctionMap();
}
