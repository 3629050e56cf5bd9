// Stand-in for the search Hub's assistant: an in-process replacement, no network.
package com.omniq;

import com.isdduk.framework.HubFacade;
import com.omniq.query.QueryManager;
import com.omniq.repository.DocumentGroupManager;
import com.omniq.repository.DocumentStoreManager;

import java.rmi.RemoteException;

/**
 * Hands out the managers of the in-process hub. Their state is static, so every assistant sees
 * the same stores and groups.
 */
public class HubAssistant {
	private final HubFacade hubFacade;
	private final DocumentStoreManager documentStoreManager = new DocumentStoreManager();
	private final DocumentGroupManager documentGroupManager = new DocumentGroupManager();
	private final QueryManager queryManager = new QueryManager(documentGroupManager);

	public HubAssistant(HubFacade hubFacade) {
		this.hubFacade = hubFacade;
	}

	/**
	 * The hub has one store manager, of the database kind: it answers for any id.
	 */
	public DocumentStoreManager getDocumentStoreManager(int id) throws RemoteException {
		return documentStoreManager;
	}

	public DocumentGroupManager getDocumentGroupManager() throws RemoteException {
		return documentGroupManager;
	}

	public QueryManager getQueryManager() throws RemoteException {
		return queryManager;
	}
}
