package com.norbevia.CAM_AAA.authentication;

/**
 * A folder of a namespace that holds other objects.
 */
public interface INamespaceFolder extends IUiClass {
}
