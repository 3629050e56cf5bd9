// Stand-in for the host platform's domain settings: the domain and its working directory.
package com.miretra.core.nlp.text;

import com.miretra.core.kernel.Domain;
import com.miretra.core.kernel.RunParameters;

public class DomainDefaults {
	protected Domain domain;

	public DomainDefaults(Domain domain) {
		this.domain = domain;
	}

	public Domain getDomain() {
		return domain;
	}

	public String appendWorkingDirectory(String path) {
		return RunParameters.appendWorkingDirectory(path);
	}
}
