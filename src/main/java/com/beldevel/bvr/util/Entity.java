package com.beldevel.bvr.util;

/**
 * A named variable-like entity.
 */
public interface Entity {
    /**
     * Returns the name of the entity.
     * @return the entity name
     */
    EntityName getEntityName();

    /**
     * Returns if the entity is existentially quantified.
     * @return true if existential
     */
    boolean isExistential();
}
