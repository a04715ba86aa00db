package com.norbevia.CAM_AAA.authentication;

/**
 * One location step of a search expression.
 */
public interface ISearchStep {
}
