/*
 * Serves a fixed in-memory directory. The constructor builds the accounts and groups, and init
 * copies the namespace's ID, locales and name from the host's configuration. Logon checks form
 * fields against the accounts and returns a visa that lists the user's groups, and search filters
 * the same objects by object ID. Until init runs, getObjectID, getName and getAvailableNameLocales
 * return null. A failed logon throws a recoverable exception whose prompts use the same field
 * names that logon reads.
 */
package com.norbevia.CAM_AAA.authentication.example;

import com.norbevia.CAM_AAA.authentication.IAccount;
import com.norbevia.CAM_AAA.authentication.IBaseClass;
import com.norbevia.CAM_AAA.authentication.IBiBusHeader2;
import com.norbevia.CAM_AAA.authentication.ICredential;
import com.norbevia.CAM_AAA.authentication.IGroup;
import com.norbevia.CAM_AAA.authentication.INamespaceAuthenticationProvider2;
import com.norbevia.CAM_AAA.authentication.IQueryResult;
import com.norbevia.CAM_AAA.authentication.IRole;
import com.norbevia.CAM_AAA.authentication.ISearchExpression;
import com.norbevia.CAM_AAA.authentication.ITextDisplayObject;
import com.norbevia.CAM_AAA.authentication.ITextNoEchoDisplayObject;
import com.norbevia.CAM_AAA.authentication.ITrustedCredential;
import com.norbevia.CAM_AAA.authentication.IVisa;
import com.norbevia.CAM_AAA.authentication.QueryResult;
import com.norbevia.CAM_AAA.authentication.UnrecoverableException;
import com.norbevia.CAM_AAA.authentication.UserRecoverableException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * A small custom namespace for the proxy example: two accounts and two groups held in memory.
 * Logon reads the user ID and password from the form fields CAMUsername and CAMPassword and asks
 * for them when they are missing or wrong. Search under the namespace returns all its objects;
 * a search path with an object ID returns that object.
 */
public class ExampleNamespace implements INamespaceAuthenticationProvider2 {

    private String namespaceID;
    private String name;
    private Locale[] nameLocales;
    private String namespaceFormat;
    /**
     * Keyed by user name for logon's lookup. Insertion order is kept, and it is the order in which
     * search returns accounts.
     */
    private LinkedHashMap accounts = new LinkedHashMap();
    /**
     * Iterated by logon in insertion order, so alice's visa lists Authors before Readers.
     */
    private LinkedHashMap groups = new LinkedHashMap();

    public ExampleNamespace()
    {
        // Accounts come first because the groups must hold these same instances, and Group.has
        // compares by identity.
        Account alice = addAccount("alice", "wonderland", "Alice", "Liddell");
        Account bob = addAccount("bob", "builder", "Bob", "Mason");
        // alice is in both groups and bob only in Readers, so bob's visa carries one group.
        addGroup("Authors", new Account[] { alice });
        addGroup("Readers", new Account[] { alice, bob });
    }

    private Account addAccount(String userName, String password, String givenName, String surname)
    {
        Account account = new Account(userName, password, givenName, surname);
        accounts.put(userName, account);
        return account;
    }

    private void addGroup(String groupName, Account[] members)
    {
        groups.put(groupName, new Group(groupName, members));
    }

    public void init(IBaseClass theNamespaceConfiguration) throws UnrecoverableException
    {
        namespaceID = theNamespaceConfiguration.getObjectID();
        nameLocales = theNamespaceConfiguration.getAvailableNameLocales();
        // Only the name in the first configured locale is read, and getName returns it for every
        // locale. An empty locale array would throw here.
        name = theNamespaceConfiguration.getName(nameLocales[0]);
    }

    public void destroy()
    {
    }

    public String[] getCapabilities()
    {
        return new String[0];
    }

    public void setNamespaceFormat(String theNamespaceFormat) throws UnrecoverableException
    {
        namespaceFormat = theNamespaceFormat;
    }

    public String getObjectID()
    {
        return namespaceID;
    }

    public IBaseClass[] getAncestors()
    {
        return null;
    }

    public Locale[] getAvailableNameLocales()
    {
        return nameLocales;
    }

    public String getName(Locale theLocale)
    {
        return name;
    }

    /**
     * True because the accounts and groups that search returns sit below the namespace.
     */
    public boolean getHasChildren()
    {
        return true;
    }

    /**
     * Only the first value of each form field is used. For example, CAMUsername alice with
     * CAMPassword wonderland finds the alice account, the password matches, and the visa holds
     * Authors and Readers. An empty field array would throw on index 0.
     */
    public IVisa logon(IBiBusHeader2 theRequest) throws UnrecoverableException
    {
        String[] userName = theRequest.getFormFieldValue("CAMUsername");
        String[] password = theRequest.getFormFieldValue("CAMPassword");
        // Either field missing throws the prompt instead of an unrecoverable error.
        if (userName == null || password == null)
            throw prompt("Type your user ID and password.");

        // An unknown user and a wrong password give the same message and the same prompts. The
        // password comparison is exact and case-sensitive.
        Account account = (Account) accounts.get(userName[0]);
        if (account == null || !account.password.equals(password[0]))
            throw prompt("The user ID or password is not valid. Type them again.");

        List memberOf = new ArrayList();
        for (Iterator it = groups.values().iterator(); it.hasNext();)
        {
            Group group = (Group) it.next();
            if (group.has(account))
                memberOf.add(group);
        }
        return new Visa(account, (IGroup[]) memberOf.toArray(new IGroup[memberOf.size()]));
    }

    /**
     * Returns rather than throws, so callers write throw prompt(...) and the compiler sees the
     * branch end. The prompt names are the fields logon reads, so the answers come back as
     * CAMUsername and CAMPassword.
     */
    private static UserRecoverableException prompt(String message)
    {
        UserRecoverableException e = new UserRecoverableException("Log on", message);
        e.addDisplayObject(new TextPrompt("User ID:", "CAMUsername"));
        e.addDisplayObject(new PasswordPrompt("Password:", "CAMPassword"));
        return e;
    }

    public void logoff(IVisa theVisa, IBiBusHeader2 theRequest) throws UnrecoverableException
    {
    }

    /**
     * Only the query's object ID decides the result. A null ID returns every account and then
     * every group, u:alice or g:Readers returns that one object, and an unknown ID returns none.
     */
    public IQueryResult search(IVisa theVisa, ISearchExpression theQuery) throws UnrecoverableException
    {
        QueryResult result = new QueryResult();
        List objects = new ArrayList(accounts.values());
        objects.addAll(groups.values());
        for (Iterator it = objects.iterator(); it.hasNext();)
        {
            IBaseClass object = (IBaseClass) it.next();
            if (theQuery.getObjectID() == null || theQuery.getObjectID().equals(object.getObjectID()))
                result.addObject(object);
        }
        return result;
    }

    /** What accounts and groups share: an ID, one name in every locale, no description. */
    private abstract static class Item {

        /**
         * Carries the u: or g: prefix that the subclasses add, so an account and a group that
         * share a name get different IDs.
         */
        private String objectID;
        private String name;

        Item(String objectID, String name)
        {
            this.objectID = objectID;
            this.name = name;
        }

        public String getObjectID()
        {
            return objectID;
        }

        public IBaseClass[] getAncestors()
        {
            return null;
        }

        public Locale[] getAvailableNameLocales()
        {
            return new Locale[] { Locale.ENGLISH };
        }

        public String getName(Locale theLocale)
        {
            return name;
        }

        public boolean getHasChildren()
        {
            return false;
        }

        public String getDescription(Locale theLocale)
        {
            return null;
        }

        public Locale[] getAvailableDescriptionLocales()
        {
            return null;
        }
    }

    /**
     * For example, user alice with given name Alice and surname Liddell gives object ID u:alice
     * and display name Alice Liddell.
     */
    private static class Account extends Item implements IAccount {

        private String userName;
        private String password;
        private String givenName;
        private String surname;

        Account(String userName, String password, String givenName, String surname)
        {
            super("u:" + userName, givenName + " " + surname);
            this.userName = userName;
            this.password = password;
            this.givenName = givenName;
            this.surname = surname;
        }

        /**
         * Contact, locale and custom properties are all null; only the names come from the
         * constructor.
         */
        public String getBusinessPhone() { return null; }
        public String getEmail() { return null; }
        public String getFaxPhone() { return null; }
        public String getGivenName() { return givenName; }
        public String getHomePhone() { return null; }
        public String getMobilePhone() { return null; }
        public String getPagerPhone() { return null; }
        public String getPostalAddress() { return null; }
        public String getSurname() { return surname; }
        public String getUserName() { return userName; }
        public Locale getContentLocale() { return null; }
        public Locale getProductLocale() { return null; }
        public String[] getCustomPropertyNames() { return null; }
        public String[] getCustomPropertyValue(String theName) { return null; }
    }

    private static class Group extends Item implements IGroup {

        private Account[] members;

        Group(String groupName, Account[] members)
        {
            super("g:" + groupName, groupName);
            this.members = members;
        }

        /**
         * Membership is by reference, so it holds only for the Account instances passed at
         * construction.
         */
        boolean has(Account account)
        {
            for (int i = 0; i < members.length; i++)
                if (members[i] == account)
                    return true;
            return false;
        }

        /**
         * Overrides Item's false: a group has children once it has a member.
         */
        public boolean getHasChildren()
        {
            return members.length > 0;
        }

        /**
         * Account[] passes as IBaseClass[] through array covariance, and the stored array itself
         * is returned.
         */
        public IBaseClass[] getMembers()
        {
            return members;
        }
    }

    private static class Visa implements IVisa {

        private Account account;
        private IGroup[] groups;

        Visa(Account account, IGroup[] groups)
        {
            this.account = account;
            this.groups = groups;
        }

        public IAccount getAccount()
        {
            return account;
        }

        public IGroup[] getGroups()
        {
            return groups;
        }

        public IRole[] getRoles()
        {
            return null;
        }

        /** The user ID and password, which log the user on again. */
        public ICredential generateCredential(IBiBusHeader2 theRequest)
        {
            return new ICredential() {
                public String[] getCredentialNames()
                {
                    return new String[] { "CAMUsername", "CAMPassword" };
                }

                // Each value is a one-element array, and any other name gives null.
                public String[] getCredentialValue(String theName)
                {
                    if (theName.equals("CAMUsername"))
                        return new String[] { account.userName };
                    if (theName.equals("CAMPassword"))
                        return new String[] { account.password };
                    return null;
                }
            };
        }

        /** This namespace vouches for no other namespace. */
        public ITrustedCredential generateTrustedCredential(IBiBusHeader2 theRequest)
        {
            return null;
        }
    }

    /**
     * The name is the form field the answer comes back under. getValue is null, so the field
     * starts empty.
     */
    private static class TextPrompt implements ITextDisplayObject {

        private String caption;
        private String name;

        TextPrompt(String caption, String name)
        {
            this.caption = caption;
            this.name = name;
        }

        public String getName()
        {
            return name;
        }

        public String getValue()
        {
            return null;
        }

        public String getCaption()
        {
            return caption;
        }
    }

    /**
     * Differs from TextPrompt only by also implementing ITextNoEchoDisplayObject.
     */
    private static class PasswordPrompt extends TextPrompt implements ITextNoEchoDisplayObject {

        PasswordPrompt(String caption, String name)
        {
            super(caption, name);
        }
    }
}
