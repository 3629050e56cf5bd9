// Stand-in for the host platform's synonym file: lines of "target: synonym, synonym", # for comments.
package com.miretra.core.nlp.text;

import com.miretra.exceptions.DataSourceException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FileBasedSynonymTable implements SynonymTable {
	protected DomainDefaults domainDefaults;
	protected String source;
	protected Map synonyms = new LinkedHashMap();

	public void setDomainDefaults(DomainDefaults domainDefaults) {
		this.domainDefaults = domainDefaults;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void open() throws DataSourceException {
		try {
			List lines = Files.readAllLines(Paths.get(source));
			for (int i = 0; i < lines.size(); i++) {
				String line = ((String) lines.get(i)).trim();
				int colon = line.indexOf(':');
				if (line.startsWith("#") || colon < 1) {
					continue;
				}
				String[] values = line.substring(colon + 1).split(",");
				Synonym[] list = new Synonym[values.length];
				for (int j = 0; j < values.length; j++) {
					list[j] = new Synonym(values[j].trim());
				}
				synonyms.put(line.substring(0, colon).trim(), new SynonymList(list));
			}
		} catch (IOException e) {
			throw new DataSourceException(e.toString());
		}
	}

	public Enumeration getTargets() {
		Vector targets = new Vector();
		for (Object id : synonyms.keySet()) {
			targets.add(new SynonymTarget((String) id));
		}
		return Collections.enumeration(targets);
	}

	public SynonymList getSynonyms(String target) {
		return (SynonymList) synonyms.get(target);
	}
}
