/*
 * Holds a matcher's definition: its search fields, and return fields paired by index with the data
 * store names they come from. addReturnFieldDefinition and setReturnFieldDefinitions keep the two
 * paired lists the same length. The plain setters replace lists as given and can break that
 * pairing, which returnFieldDefinitions reports by returning nothing. Equality and hashing cover
 * the three lists but not allowDuplicates.
 */
package com.miretra.liveInterpretation;

import java.util.Vector;

public class LiveInterpretationDefintionStore {

    /**
     * When false, a return field already present is not added again, and neither is its store
     * name.
     */
    protected boolean allowDuplicates = false;

    protected Vector mySearchFields = new Vector();
    /**
     * Index-aligned with myIdbDataStoreNames: entry i of one pairs with entry i of the other.
     */
    protected Vector myReturnFields = new Vector();
    protected Vector myIdbDataStoreNames = new Vector();

    public LiveInterpretationDefintionStore() {}
    
    public boolean equals(Object other) {
        if (!(other instanceof LiveInterpretationDefintionStore)) {
            return false;
        }
        LiveInterpretationDefintionStore dds = (LiveInterpretationDefintionStore)other;
        return this.mySearchFields.equals(dds.getSearchFields()) &&
            this.myReturnFields.equals(dds.getReturnFields()) &&
            this.myIdbDataStoreNames.equals(dds.getIdbDataStoreNames());
    }

    public int hashCode() {
        return this.mySearchFields.hashCode() +
            (19 * this.myReturnFields.hashCode()) +
            (17 * this.myIdbDataStoreNames.hashCode());
    }
    
    public Vector getIdbDataStoreNames() { return myIdbDataStoreNames; }

    public Vector getReturnFields() { return myReturnFields; }

    public Vector getSearchFields() { return mySearchFields; }

    /**
     * Null, empty or already present search fields are ignored, so a list built only through this
     * method has no duplicates.
     */
    public void addSearchField(String searchField) {
        if ((searchField == null) || (searchField.length() == 0)) {
            return;
        }

        if (!this.mySearchFields.contains(searchField)) {
            this.mySearchFields.add(searchField);
        }
    }

    public void addReturnFieldDefinition(String returnField,
                                         String idbDataStoreName) {
        if ((returnField == null) || (returnField.length() == 0)) {
            return;
        }

        if ((idbDataStoreName == null) || (idbDataStoreName.length() == 0)) {
            return;
        }
        
        // Both lists grow together, keeping them the same length.
        if (this.allowDuplicates || !this.myReturnFields.contains(returnField)) {
            this.myReturnFields.add(returnField);
            this.myIdbDataStoreNames.add(idbDataStoreName);
        }

    }

    /**
     * Returns a new Vector of two-element Vectors holding a return field and its store name, or an
     * empty one when the two lists differ in length.
     */
    public Vector returnFieldDefinitions() {
        Vector result = new Vector();
        
        if (this.myIdbDataStoreNames.size() != this.myReturnFields.size()) {
            return result;
        }
        
        for (int ii=0; ii<this.myIdbDataStoreNames.size(); ii++) {
            Vector vec = new Vector(2);
            vec.addElement(this.myReturnFields.get(ii));
            vec.addElement(this.myIdbDataStoreNames.get(ii));
            result.add(vec);
        }
        return result;
    }

    /**
     * Clears both lists first, so null input empties the definition. Entries that are not two
     * non-null items are skipped. The rest are trimmed and go through addReturnFieldDefinition,
     * which drops blanks and, unless duplicates are allowed, repeated return fields.
     */
    public void setReturnFieldDefinitions(Vector newFields) {
        this.myReturnFields.clear();
        this.myIdbDataStoreNames.clear();

        if (newFields == null) {
            return;
        }

        for (int ii=0; ii<newFields.size(); ii++) {
            Vector tempVec = (Vector)newFields.get(ii);
            if (tempVec.size() != 2) {
                continue;
            }
            String returnField = (String)tempVec.get(0);
            String idbStoreName = (String)tempVec.get(1);
            if ((returnField == null) || (idbStoreName == null)) {
                continue;
            }
            returnField = returnField.trim();
            idbStoreName = idbStoreName.trim();
            addReturnFieldDefinition(returnField, idbStoreName);
        }
    }

    /**
     * Stores the given Vector itself, so later changes by the caller show in this store.
     */
    public void setIdbDataStoreNames(Vector names) {
        if (names == null) {
            names = new Vector();
        }
        this.myIdbDataStoreNames = names;
    }

    public void setReturnFields(Vector fields) {
        if (fields == null) {
            fields = new Vector();
        }
        this.myReturnFields = fields;
    }

    public void setSearchFields(Vector fields) {
        if (fields == null) {
            fields = new Vector();
        }
        this.mySearchFields = fields;
    }

    
    public boolean isAllowDuplicates() { return this.allowDuplicates; }
    public boolean getAllowDuplicates() { return this.allowDuplicates; }
    public void setAllowDuplicates(boolean allowDups) {
        this.allowDuplicates = allowDups;
    }

    /**
     * Returns the search field at the index of the first occurrence of the store name. It returns
     * null when the name is absent or there are too few search fields for that index.
     */
    public String getSearchField(String idbDataStore) {
        int ii = this.myIdbDataStoreNames.indexOf(idbDataStore);
        
        if (ii == -1) {
            return null;
        }
        if (ii >= this.mySearchFields.size()) {
            return null;
        }
        return (String)this.mySearchFields.get(ii);
    }
    
}
