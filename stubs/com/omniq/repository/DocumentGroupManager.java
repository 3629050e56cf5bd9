// Stand-in for the search Hub's document group manager: an in-process replacement, no network.
package com.omniq.repository;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Makes and updates the document groups of the in-process hub, which join stores by name and
 * id. The groups are static, shared by every manager, and kept under the hub's lock.
 */
public class DocumentGroupManager {
	private static final Map<Integer, DocumentGroup> groups = new HashMap<>();
	private static int lastGroupId = 0;

	/** The group of that name, or null. */
	public DocumentGroup getDocumentGroupByName(String name) throws RemoteException {
		synchronized (DocumentStoreManager.class) {
			for (DocumentGroup group : groups.values()) {
				if (group.name.equals(name)) return group;
			}
			return null;
		}
	}

	/** The group of that id, or null. */
	public DocumentGroup getDocumentGroup(int id) {
		synchronized (DocumentStoreManager.class) {
			return groups.get(id);
		}
	}

	public DocumentGroup createDocumentGroup(String name, Set<DocumentStoreAddress> storeAddresses) throws RemoteException {
		synchronized (DocumentStoreManager.class) {
			DocumentGroup group = new DocumentGroup(++lastGroupId, name, storeAddresses);
			groups.put(group.getId(), group);
			return group;
		}
	}

	/** Gives the group of that id a new name and stores. */
	public void updateDocumentGroup(int id, String name, Set<DocumentStoreAddress> storeAddresses)
			throws NoSuchDocumentGroupException, RemoteException {
		synchronized (DocumentStoreManager.class) {
			DocumentGroup group = groups.get(id);
			if (group == null) throw new NoSuchDocumentGroupException("No document group with id " + id);
			group.name = name;
			group.storeAddresses = new HashSet<>(storeAddresses);
		}
	}
}
