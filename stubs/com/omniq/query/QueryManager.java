// Stand-in for the search Hub's query API: an in-process replacement, no network.
package com.omniq.query;

import com.omniq.repository.DocumentGroup;
import com.omniq.repository.DocumentGroupManager;
import com.omniq.repository.DocumentStoreManager;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Searches the documents of document groups for words. */
public class QueryManager {
	private final DocumentGroupManager documentGroupManager;

	public QueryManager(DocumentGroupManager documentGroupManager) {
		this.documentGroupManager = documentGroupManager;
	}

	/**
	 * Looks the terms up as words, ignoring case, in the documents of the given groups. A
	 * document scores the share of the known terms it holds; without scoreUnknownTerms a term no
	 * document holds is not known. Documents holding a term and scoring at least the minimum
	 * relevance are answered best first, from the offset, at most the length of them. Waits
	 * while an indexing session runs.
	 */
	public ResultSet executeQuery(NQueryParameters params) throws RemoteException {
		synchronized (DocumentStoreManager.class) {
			List<Map<Integer, String>> stores = new ArrayList<>();
			for (int groupId : params.documentGroupIds) {
				DocumentGroup group = documentGroupManager.getDocumentGroup(groupId);
				if (group != null) stores.addAll(group.getDocuments());
			}
			Set<String> terms = words(params.terms);
			Set<String> known = new LinkedHashSet<>();
			if (params.scoreUnknownTerms) known.addAll(terms);
			for (Map<Integer, String> documents : stores) {
				for (String content : documents.values()) {
					Set<String> held = words(content);
					held.retainAll(terms);
					known.addAll(held);
				}
			}
			List<ResultDocument> found = new ArrayList<>();
			Map<ResultDocument, Integer> scores = new HashMap<>();
			for (Map<Integer, String> documents : stores) {
				for (Map.Entry<Integer, String> document : documents.entrySet()) {
					Set<String> held = words(document.getValue());
					held.retainAll(known);
					if (held.isEmpty() || held.size() * 100 < params.minDocumentRelevance * known.size()) continue;
					ResultParagraph[] paragraphs = params.numberOfParagraphs > 0
						? new ResultParagraph[] {new ResultParagraph(document.getValue())} : new ResultParagraph[0];
					ResultDocument result = new ResultDocument(new DocumentAddress(document.getKey()), paragraphs);
					found.add(result);
					scores.put(result, held.size());
				}
			}
			found.sort((a, b) -> scores.get(b) - scores.get(a));
			int from = Math.min(params.resultsOffset, found.size());
			int to = Math.min(from + params.resultsLength, found.size());
			return new ResultSet(found.subList(from, to).toArray(new ResultDocument[0]));
		}
	}

	/** The words of a text, lower-cased: runs of letters and digits. */
	private static Set<String> words(String text) {
		Set<String> words = new LinkedHashSet<>();
		for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
			if (word.length() > 0) words.add(word);
		}
		return words;
	}
}
