// Stand-in for the search Hub's document store manager: an in-process replacement, no network.
package com.omniq.repository;

import com.omniq.repository.db.DBDocumentStoreOptions;
import com.omniq.repository.db.JDBCOptions;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes, updates and indexes the database stores of the in-process hub. The stores are static,
 * shared by every manager. This class object is the hub's lock: it is held while a store is
 * indexed and while a query runs, so a query waits for a running indexing session.
 */
public class DocumentStoreManager {
	/** The kind of stores this manager keeps: database stores. */
	private static final int DATABASE_TYPE = 14;

	static final Map<Integer, DocumentStoreInfo> stores = new HashMap<>();
	private static int lastStoreId = 0;
	private static volatile boolean indexing = false;

	public int getType() throws RemoteException {
		return DATABASE_TYPE;
	}

	/** The store of that name, or null. */
	public DocumentStoreInfo getDocumentStoreInfoByName(String name) throws RemoteException {
		synchronized (DocumentStoreManager.class) {
			for (DocumentStoreInfo info : stores.values()) {
				if (info.options.getName().equals(name)) return info;
			}
			return null;
		}
	}

	/** The store of that id, or null. */
	public DocumentStoreInfo getDocumentStoreInfo(int storeId) throws RemoteException {
		synchronized (DocumentStoreManager.class) {
			return stores.get(storeId);
		}
	}

	/**
	 * Makes an empty store; its documents come with startIndexing.
	 *
	 * @param flag the matcher passes false; not used here
	 */
	public DocumentStoreInfo createDocumentStore(DBDocumentStoreOptions options, boolean flag) throws RemoteException {
		synchronized (DocumentStoreManager.class) {
			DocumentStoreInfo info = new DocumentStoreInfo(++lastStoreId, options);
			stores.put(info.getAddress().getStoreId(), info);
			return info;
		}
	}

	/**
	 * Gives a store new settings; its documents stay until it is indexed again.
	 *
	 * @param flag the matcher passes false; not used here
	 * @return false when no store has that id
	 */
	public boolean updateDocumentStore(int storeId, DBDocumentStoreOptions options, boolean flag) throws RemoteException {
		synchronized (DocumentStoreManager.class) {
			DocumentStoreInfo info = stores.get(storeId);
			if (info == null) return false;
			info.options = options;
			return true;
		}
	}

	/** True only while startIndexing runs. */
	public boolean isIndexingSessionRunning() throws RemoteException {
		return indexing;
	}

	/**
	 * Runs the store's SQL import query through JDBC and keeps each row's doc_ref and doc_content
	 * (rows without content hold no words and are left out). The work is done here, under the
	 * hub's lock. A failed import keeps the earlier documents and is kept as the store's import
	 * error.
	 *
	 * @return false when no store has that id
	 */
	public boolean startIndexing(int storeId) throws RemoteException {
		synchronized (DocumentStoreManager.class) {
			DocumentStoreInfo info = stores.get(storeId);
			if (info == null) return false;
			indexing = true;
			try {
				JDBCOptions jdbc = info.options.getJDBCOptions();
				Class.forName(jdbc.getDriverClassName());
				Map<Integer, String> documents = new LinkedHashMap<>();
				try (Connection connection = DriverManager.getConnection(jdbc.getURL(), jdbc.getUserName(), jdbc.getPassword());
						Statement statement = connection.createStatement();
						ResultSet rows = statement.executeQuery(info.options.getSQLQuery())) {
					while (rows.next()) {
						String content = rows.getString("doc_content");
						if (content != null) documents.put(rows.getInt("doc_ref"), content);
					}
				}
				info.documents = documents;
				info.importError = null;
			} catch (Exception e) {
				info.importError = e;
			} finally {
				indexing = false;
			}
			return true;
		}
	}
}
