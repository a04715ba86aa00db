package com.norbevia.CAM_AAA.authentication;

/**
 * The objects a search found.
 */
public interface IQueryResult {

    public IBaseClass[] getObjects();
}
