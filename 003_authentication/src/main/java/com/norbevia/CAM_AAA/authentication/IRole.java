package com.norbevia.CAM_AAA.authentication;

/**
 * A role held by accounts, groups and other roles.
 */
public interface IRole extends IUiClass {

    /**
     * Null or empty when the role has no member.
     */
    public IBaseClass[] getMembers();
}
