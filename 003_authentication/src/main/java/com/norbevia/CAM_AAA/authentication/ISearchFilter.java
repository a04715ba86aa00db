package com.norbevia.CAM_AAA.authentication;

/**
 * A filter of a search step.
 */
public interface ISearchFilter {
}
