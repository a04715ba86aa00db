package com.norbevia.CAM_AAA.authentication;

/**
 * A group of accounts and other groups.
 */
public interface IGroup extends IUiClass {

    /**
     * Null or empty when the group has no member.
     */
    public IBaseClass[] getMembers();
}
