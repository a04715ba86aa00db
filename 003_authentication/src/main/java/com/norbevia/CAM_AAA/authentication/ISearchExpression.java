package com.norbevia.CAM_AAA.authentication;

/**
 * A parsed search path: CAMID("namespaceID:objectID") and the location steps after it.
 */
public interface ISearchExpression {

    public String getNamespaceID();

    /**
     * Null when the path names the namespace itself.
     */
    public String getObjectID();

    /**
     * Null when the path has no step.
     */
    public ISearchStep[] getSteps();
}
